package app.extensions;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import fenromex.msearch.data.model.ExtensionAnswer;

/**
 * <p>Реализация создания данных ответа расширения из {@link Parcel}.</p>
 */
public final class ExtensionAnswerCreator implements Parcelable.Creator<ExtensionAnswer>
{
    /**
     * <p>Создает данные ответа расширения из переданного {@link Parcel}.</p>
     * @param parcel исходные данные
     * @return данные ответа расширения
     */
    @Override
    public final ExtensionAnswer createFromParcel(Parcel parcel)
    {
        // A null parcel is rejected here, before the ExtensionAnswer constructor starts reading
        // from it.
        Intrinsics.checkNotNullParameter(parcel, "parcel");

        return new ExtensionAnswer(parcel);
    }

    /**
     * <p>Создает новый массив данных ответа расширения.</p>
     * @param i размер массива
     * @return массив данных ответа расширения
     */
    @Override
    public final ExtensionAnswer[] newArray(int i)
    {
        // The size is used exactly as given. A negative value makes Java throw
        // NegativeArraySizeException.
        return new ExtensionAnswer[i];
    }
}
