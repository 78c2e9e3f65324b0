/*
 * Draws a small neon lamp panel: when on, it outlines an oval and fills a bar inside it; when off,
 * it paints nothing.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class gc1005_NeBulb extends JPanel {
  static final long serialVersionUID = 311100500011L;
  boolean _on = false;

  public void paint(Graphics g) {
    final Graphics2D g2 = (Graphics2D) g;
    if (this._on) {
    g2.setColor(Heath_Colors.neon3);
    g2.drawOval(0, 0, 10, 25);
    g2.setColor(Heath_Colors.neon);
    g2.fillRect(4, 6, 3, 14);
    }
    
  }
  
  public gc1005_NeBulb() { this.setBackground(Heath_Colors.empty);this.setPreferredSize(new Dimension(10,30)); setOpaque(false); setVisible(true); }
  /**
   * Repaints only when the value actually changes, so repeated calls with the same state trigger
   * no redraw.
   */
  public void setOn(boolean v) { boolean dirty = (_on != v); _on = v;  if (dirty) { repaint(); } }
}
