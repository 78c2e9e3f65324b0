import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

//    Heathkit GC-1005, Modified Rectangular 12 Hour Clock
//
//    This file is part of GC1005.  It starts the program: the window with
//    the AM lamp beside the digits, and the menu.
//
class gc1005 {

  public static void main(final String[] args) {
    // The window and menu are built on the event dispatch thread, as Swing requires.
    SwingUtilities.invokeLater(() -> {
      final gc1005_Properties props = new gc1005_Properties();
      final JFrame frame = new JFrame("Heathkit GC-1005");
      final gc1005_NeBulb bulb = new gc1005_NeBulb();
      final gc1005_Display display = new gc1005_Display(props, frame, bulb);

      frame.getContentPane().setBackground(Heath_Colors.empty);
      frame.add(bulb, BorderLayout.WEST);
      frame.add(display, BorderLayout.CENTER);

      final JMenu menu = new JMenu("Clock");
      final JMenuItem copy = new JMenuItem("Copy", KeyEvent.VK_C);
      copy.addActionListener(e -> display.copy());
      menu.add(copy);
      final JMenuItem [] items = display.getMenu();   // Snooze, Reset Alarm, Alarm On/Off, Alarm Set, Time Set
      // A null first item means screensaver mode, so the menu keeps only Copy.
      if (items[0] != null) {                          // None in screensaver mode
        items[0].addActionListener(e -> display.alarmSnooze());
        items[1].addActionListener(e -> display.alarmStop());
        items[2].addActionListener(e -> {
          display.alarm(!display.alarm());
          // A fresh instance rereads the user's file, so what is written back is that file's
          // entries plus this key.
          try {  props.setAndSaveProperty(props.getClass().newInstance(), "gc1005_alarm_on", Boolean.toString(display.alarm()));
          } catch (final Exception x) { x.printStackTrace(); }
        });
        items[3].addActionListener(e -> display.alarmSet());
        items[4].addActionListener(e -> display.timeSet());
        for (final JMenuItem i : items) { menu.add(i); }
      }
      final JMenuBar bar = new JMenuBar();
      bar.add(menu);
      frame.setJMenuBar(bar);

      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      // pack sizes the frame to the lamp's and digits' preferred sizes before it is shown.
      frame.pack();
      frame.setVisible(true);
    });
  }
}
