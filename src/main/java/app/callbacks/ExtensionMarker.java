package app.callbacks;

import app.functions.BaseMarker;

/**
 * <p>Маркерный интерфейс.</p>
 */
public interface ExtensionMarker extends BaseMarker
{
}
