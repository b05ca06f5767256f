package app.callbacks;

import app.functions.BaseMarker;

/**
 * <p>Маркерный интерфейс.</p>
 */
public interface MarkerCallback extends BaseMarker
{
}
