import java.awt.Color;

//    Heathkit colours
//
//    This file is part of GC1005.  The glow of the neon digits and lamp,
//    and the black behind them.
//
class Heath_Colors {
  static final Color neon  = new Color(255, 120, 30);   // Orange glow of the digits and the lamp
  static final Color neon3 = new Color(150, 60, 20);    // Darker glass outline of the lamp
  /**
   * Also painted behind the whole content pane, so any space around the lamp and digits stays
   * black.
   */
  static final Color empty = Color.black;               // Background
}
