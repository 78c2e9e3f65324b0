import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

//    Heathkit GC-1005 setting buttons
//
//    This file is part of GC1005.  Hold 1 to step the hours, 3 the minutes,
//    both the tens of minutes, then Set (or close) to finish.
//
class gc1005_ClockSetting extends JDialog {

  static final long serialVersionUID = 311100500009L;

  public gc1005_ClockSetting(final JFrame top, final gc1005_SettingListener l) {
    super(top, "Set");
    final JButton b1 = new JButton("1");
    // Mouse press and release are used, not an action, because stepping lasts as long as a button
    // is held.
    b1.addMouseListener(new MouseAdapter() {
      public void mousePressed(final MouseEvent e) { l.button1Press(); }
      public void mouseReleased(final MouseEvent e) { l.button1Release(); }
    });
    final JButton b3 = new JButton("3");
    b3.addMouseListener(new MouseAdapter() {
      public void mousePressed(final MouseEvent e) { l.button3Press(); }
      public void mouseReleased(final MouseEvent e) { l.button3Release(); }
    });
    final JButton set = new JButton("Set");
    // Hiding with setVisible does not send windowClosing, so finish runs once on this path.
    set.addActionListener(e -> { setVisible(false); l.finish(); });

    // The dialog is only hidden; closing it finishes the setting just as Set does.
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(final WindowEvent e) { l.finish(); }
    });
    setLayout(new FlowLayout());
    add(b1); add(b3); add(set);
    pack();
  }
}
