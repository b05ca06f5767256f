package ru.yandex.speechkit;

/* synthetic */ class UniProxySession$1 {
}
