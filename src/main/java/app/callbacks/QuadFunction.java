package app.callbacks;

import app.functions.BaseMarker;

/**
 * <p>Функция, принимающая 4 аргумента.</p>
 */
public interface QuadFunction extends BaseMarker
{
    /**
     * <p>Вызов функции.</p>
     * @return результат функции
     */
    Object invoke(Object factorial, Object i, Object count, Object navigationBar);
}
