/*
 * Each array is indexed by an enum constant's ordinal and holds a 1-based case number, or 0 for
 * constants not listed, so switch code can look up the number instead of switching on the enum
 * directly.
 */
package fenromex.msearch.ui.fragments;

import fenromex.msearch.util.helpers.CacheState;

// Ordinal lookup tables for switches over CacheState (LoadMode) and AdPlacement
public abstract class ModeSwitchMap {
   /**
    * Sized from CacheState.values(), so every constant present at run time has a slot; CACHE maps
    * to 1 and UPDATE to 2.
    */
   public static final int[] $SwitchMap$fenromex$msearch$util$helpers$LoadMode = new int[CacheState.values().length];
   public static final int[] $SwitchMap$fenromex$msearch$ui$fragments$AdPlacement;

   static {
      // Each assignment is wrapped on its own, so a constant missing at run time leaves its slot
      // at 0 without skipping the rest.
      try {
         $SwitchMap$fenromex$msearch$util$helpers$LoadMode[CacheState.CACHE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$fenromex$msearch$util$helpers$LoadMode[CacheState.UPDATE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$fenromex$msearch$ui$fragments$AdPlacement = new int[AdPlacement.values().length];

      try {
         $SwitchMap$fenromex$msearch$ui$fragments$AdPlacement[AdPlacement.Bottom.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$fenromex$msearch$ui$fragments$AdPlacement[AdPlacement.Preroll.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$fenromex$msearch$ui$fragments$AdPlacement[AdPlacement.Scroll.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

   }
}
