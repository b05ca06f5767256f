/*
 * Supplies the Random held by its ThreadLocalStorage, built with argument 7, and checks that it is
 * non-null under the name implStorage.get() before returning it.
 */
package codec.random;

import storage.ThreadLocalStorage;

import intrinsics.ViewDragCallback;

import java.util.Random;

public final class RandomGaloisField extends RandomSource {
    public final ThreadLocalStorage randomStorage = new ThreadLocalStorage(7);

    @Override
    public Random getRandom() {
        Random rand = (Random) randomStorage.get();
        ViewDragCallback.checkNotNullNamed(rand, "implStorage.get()");
        return rand;
    }
}
