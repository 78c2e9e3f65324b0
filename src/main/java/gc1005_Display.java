import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.Timer;

//    Heathkit GC-1005, Modified Rectangular 12 Hour Clock
//
//    This file is part of GC1005.  It represents the number display
//    along with the controlling timers for the integral Alarm function
//    It manages the AM pilot lamp as well.
//
class gc1005_Display extends JLabel implements ActionListener, gc1005_SettingListener {

  static final long serialVersionUID = 311100500007L;

  final Timer timer;   // Ticks every second to update the display
  final Timer counter;

  final gc1005_Properties _props;

  JMenuItem _menu_o;
  JMenuItem _menu_z;
  JMenuItem _menu_a;
  JMenuItem _menu_sa;
  JMenuItem _menu_st;
  public JMenuItem [] getMenu() { return new JMenuItem [] {_menu_z, _menu_a,  _menu_o, _menu_sa, _menu_st}; }

  private static void setClipboard(String aString) {
    final StringSelection text = new StringSelection(aString);
    (Toolkit.getDefaultToolkit()).getSystemClipboard().setContents(text, null);
  }

  String digits = "88:88:88";     // current value of displayed digits
  String _gap;                    // Gap characters from time display
  String _spc1;                   //  & Special characters in time display
  final int width = 200;          // overall size of display
  final int height = 50;
  final float digitHeight = 50f;  // Height of font used to display digit

  private Clip _alarm;            // Sound to play for alarm
  String _alarm_setting;          // Alarm time from properties
  boolean _alarm_enable = false;  //  Alarm set ?
  boolean _alarm_on = false;      //  Alarm going off ?
  boolean _alarm_set = false;     //  Setting the alarm ?
  boolean _time_set  = false;     //  Setting the time ?
  boolean _24hour   = false;      //  False: 12 Hour AM/PM format
  boolean _time_auto  = false;    //  Automatically set from system time.
  boolean _clock_go   = false;    //  Ticking timer ?
  int _alarm_hour;                // 0 to 23
  int _alarm_minute;              // 0 to 59
  boolean _snoozing        =false;
  int _snooze_time         =7;          //Default snooze period in minutes
  DateFormat _alarm_fmt = new SimpleDateFormat("HH:mm");           //  Time format in Properties

  final JFrame _top;
  final gc1005_NeBulb _bulb;       //  The "lamp" indicate AM or PM
  long _time_offset = 0;           //  Time Calculated from the "Set Time"

  int _alarm_butt = 0;            //The buttons pressed 
  boolean am_digit = false;       // AM if true, PM if false
  int hr_digit = 0;
  int tm_digit = 0;
  int m_digit = 0;
  boolean button1 = false;
  boolean button3 = false;

  boolean screensaver = false;    // Special setting to use as screen saver, disables alarm

  //   Copy contents of display into the clipboard
  public void copy() {
    gc1005_Display.setClipboard( getText().strip().replaceAll(" ",":").replaceAll("\u0004",":").replaceAll("\u0005","1")) ;
  }

  // ActionListener : Every 1 second, or 1/2 seconds while counting.
  public void actionPerformed(final ActionEvent d) {
    if (d.getSource()==timer) { update();  }
    else if (d.getSource()==counter) { advance(); }
  }

  // Constructor
  public gc1005_Display(gc1005_Properties props, JFrame top, gc1005_NeBulb bulb)  {
    _props = props;
    _top = top;  
    _bulb = bulb;
    
    timer = new Timer( 1000, this ); // 1 Seconds between wakeups
    counter = new Timer( 500, this ); //1/2 second between advances

    setText (digits);
    setForeground(Heath_Colors.neon);  
    setBackground(Heath_Colors.empty);
    setOpaque(true);
    setHorizontalAlignment(SwingConstants.CENTER);

    setPreferredSize(new Dimension(width,height));

    screensaver = _props.getBoolean("gc1005_screensaver");   //  Special case, used as screen saver, remove alarm

    if (screensaver == false) {
      // Configure Alarm Sound
      try {
        final AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new BufferedInputStream(gc1005.class.getResourceAsStream("sounds/alarm.wav")));
        final AudioFormat format = audioInputStream.getFormat();
        final DataLine.Info info = new DataLine.Info(Clip.class, format);
        _alarm = (Clip  )AudioSystem.getLine(info);
        _alarm.open(audioInputStream);
      } catch (final Exception e) { 
        e.printStackTrace(); 
        _alarm = null;
      }

      // Setup Menu
      _menu_z = new JMenuItem("Snooze", KeyEvent.VK_Z); // Snooze alarm enabled
      _menu_z.setEnabled(false);
      _menu_a = new JMenuItem("Reset Alarm", KeyEvent.VK_R); // Reset alarm enabled
      _menu_a.setEnabled(false);

      // Setup Menu
      _menu_o = new JMenuItem("Alarm ?", KeyEvent.VK_A);  //  Toggle Alarm
      _menu_sa = new JMenuItem("Alarm Set", KeyEvent.VK_S);  //  Set Alarm - Creates dialog
      _menu_st = new JMenuItem("Time Set", KeyEvent.VK_T); //  Set Clock - Creates dialog
    }

    // Update settings
    setProperties(_props);
  }


  public void start() { if (_clock_go) { timer.start(); } }
  public void setProperties(final Heath_Properties p) {

    //  Setup time format
    _24hour = p.getBoolean("gc1005_24hour");
    if (_24hour) { _alarm_fmt = new SimpleDateFormat("HH:mm"); }
    else { _alarm_fmt = new SimpleDateFormat("h:mm a"); }

    //  Configure display
    final String fontname = p.getProperty("gc1005_displayfont");
    Font neon_font=null;                            // The font
    InputStream stream = getClass().getResourceAsStream(fontname);
    if (stream != null) {
      try { neon_font = Font.createFont(Font.TRUETYPE_FONT, stream); } 
      catch (final FontFormatException e) { } 
      catch (final IOException e) { }
      if (neon_font != null) {
        neon_font = neon_font.deriveFont(digitHeight * 0.72f );

        // Use the gap glyph if the font has it
        if (neon_font.canDisplay('\004')) { _gap = "\u0004"; }
        else { _gap = " "; }

        //Set and verify the special characters "ONE" Glyph
        if ((p.getBoolean("gc1005_special1")) && (neon_font.canDisplay('\005'))) { _spc1 = "\u0005"; }
        else              { _spc1 = "1";  }
      }
    }
    if (neon_font==null) {
      System.err.println("Missing font \"" + fontname + "\", using default");
      neon_font = new Font(Font.MONOSPACED, Font.PLAIN, 40);
      _gap = " ";
      _spc1 = "1";
    }
    setFont(neon_font);

    //   Configure Set snooze time
    _snooze_time =p.getInteger("gc1005_snooze");

    _time_auto   = p.getBoolean("gc1005_auto");
    _alarm_enable  = p.getBoolean("gc1005_alarm_on");

    //  Setup Automatic alarm timers
    if (_time_auto) {
      _alarm_setting = p.getProperty("gc1005_alarm");
      try { 
        final Calendar c = Calendar.getInstance(); 
        if (_alarm_setting.equalsIgnoreCase("test")) {       //  test mode, pop alarm in 1 minute 
          _alarm_enable = true;
          c.setTimeInMillis((new Date()).getTime()+60000L); 
        }
        else {	 
          c.setTime(_alarm_fmt.parse(_alarm_setting)); 
        }
        _alarm_hour = c.get(Calendar.HOUR_OF_DAY);
        _alarm_minute = c.get(Calendar.MINUTE);
      } catch (final Exception e) { e.printStackTrace(); _alarm_enable = false; }
    }
    else if (! _clock_go) {
      _alarm_hour = 0; _alarm_minute = 0;
      _alarm_setting = (_24hour)? "00:00" : "12:00 AM";
    }

    // Set alarm sound volume
    if (screensaver == false) {  
      final int vol = p.getInteger("gc1005_alarm_volume");
      FloatControl control=null;
      if (_alarm != null) {
        if (_alarm.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
          control = (FloatControl)_alarm.getControl(FloatControl.Type.MASTER_GAIN);
        } else if (_alarm.isControlSupported(FloatControl.Type.VOLUME)) {
          control = (FloatControl)_alarm.getControl(FloatControl.Type.VOLUME);
        } 
      }
      if (control!=null) {
        final float min = control.getMinimum();
        control.setValue((float)(min+(((control.getMaximum()-min)) * (vol / 100.0 ))));
      }
      alarm(_alarm_enable);     // Update alarm menu item 
    } 

    //  Start clock
    if (_time_auto && ! _clock_go) { _clock_go = true; start(); }
    update();
  }

  // Currently alarm enabled
  public boolean alarm() { return _alarm_enable; }

  // Enable or disable alarm
  public void alarm(final boolean flag) { 
    _alarm_enable = flag; 
    _menu_o.setText("Alarm "+((_alarm_enable)?"Off":"On"));
  }

  // Update Display
  public void update() {
    int hour; int minute; int sec;
    if (_clock_go) {
      final Date d = new Date();

      // If we've set the time then add the time offset
      if (_time_auto == false) { d.setTime(d.getTime() + _time_offset); }

      // Break down date/time into components
      final Calendar c = Calendar.getInstance();
      c.setTime(d);
      hour   = c.get(Calendar.HOUR_OF_DAY);  
      minute = c.get(Calendar.MINUTE);
      sec    = c.get(Calendar.SECOND);

      // Format as 24 Hour or 12 Hour / AM-PM string
      if (_24hour) { digits = String.format("%02d:%02d:%02d", hour, minute, sec); }
      else {
        int hour12 = hour % 12;
        if (hour12 == 0) { hour12 = 12; }
        digits = String.format("%2d:%02d:%02d", hour12, minute, sec);
      }

      //  If we've got a working alarm then check if we need to kick it off
      if (!screensaver) {
         if (sec==0) {
           if ((_snoozing == true) && ((((minute - _alarm_minute + 60) % 60) % _snooze_time) == 0)) {   // Is It?
              //Yes, Trigger Snooze Again 
               _snoozing = false;
               alarmStart();
           }
           else
            if (_alarm_enable && ! _alarm_on && (hour == _alarm_hour) && (minute == _alarm_minute)) { alarmStart(); }
            else if (_alarm_on && (hour != _alarm_hour) && (minute == _alarm_minute)) { alarmStop(); }
        }
      }
    }
    setText(digits.replaceAll(":", _gap).replaceAll("1", _spc1));
    repaint();
  }

  public void advance() {
    switch(_alarm_butt) {
    case 1:  // Hours
      hr_digit++;
      if (_24hour) {
        if (hr_digit > 23) { hr_digit=0; }
        am_digit = (hr_digit < 12);
      } else {
        if (hr_digit==12) { am_digit = !am_digit; }
        if (hr_digit>12) { hr_digit=1; }
      }
      break;
    case 2:  // Minutes, last digit
      m_digit = (m_digit + 1) % 10;
      break;
    case 3:  // Minutes, first digit
      tm_digit = (tm_digit + 1) % 6;
      break;
    }
    set_update();
  }

  public void set_update() {
    String s;
    if (_24hour) {   //  Adjust format
      s = String.format("%02d:%d%d:00", hr_digit, tm_digit, m_digit);
    } else {
      s = String.format("%2d:%d%d:00", hr_digit, tm_digit, m_digit);
    }
    setText(s.replaceAll(":", _gap).replaceAll("1", _spc1));  
    _bulb.setOn(am_digit);
    repaint();
  }

  public void alarmStart() {
    _top.toFront();
    _top.setAlwaysOnTop(true);
    _alarm_on = true; 
    _menu_z.setEnabled(_alarm_on);
    _menu_a.setEnabled(_alarm_on);
    // Loop the alarm sound until turned off

    if (_alarm!=null) {    //Force sound to restart
       _alarm.setFramePosition(0);
       _alarm.loop(Clip.LOOP_CONTINUOUSLY);
    } else { System.err.println("No Alarm to start"); }
  }
  public void alarmStop() {
    _top.setAlwaysOnTop(false);
    _alarm_on = false; 
    _menu_z.setEnabled(_alarm_on);
    _menu_a.setEnabled(_alarm_on);
    if (_alarm!=null) { 
      _alarm.stop();
      _alarm.flush();   				//  Erase Sound data
    }
    else { System.err.println("No Alarm to stop"); }
  }

  public void alarmSnooze() { if (_alarm_on) {  _snoozing = true; alarmStop(); } }

  //    Setting the alarm or CLOCK
  gc1005_ClockSetting _set_frame = null;        //  Once set it stays set.
  public void timeSet()  { _time_set = true; alarmSet(); }

  public void alarmSet() {
    if (_time_set == false) { _alarm_set = true; }  //  Not setting the time, so setting the alarm

    timer.stop();
    //  Copy the initial time into display or into digits
    if (_alarm_set) {    //  Initial Alarm Time
      am_digit = (_alarm_hour < 12);
      hr_digit = _alarm_hour;
      if (!_24hour) { hr_digit = _alarm_hour % 12; if (hr_digit == 0) { hr_digit=12; } }
      tm_digit = (_alarm_minute / 10); m_digit = (_alarm_minute % 10);
    } else if (_clock_go) {
      final Date d = new Date();
      if (_time_auto == false) { d.setTime(d.getTime() + _time_offset); }

      final Calendar c = Calendar.getInstance();
      c.setTime(d);

      // Get digits from sample
      hr_digit = c.get(Calendar.HOUR_OF_DAY);
      tm_digit = c.get(Calendar.MINUTE);
      am_digit = (hr_digit < 12);
      m_digit = (tm_digit % 10); tm_digit /= 10;

      if (_24hour == false) {
        hr_digit = hr_digit % 12;
        if (hr_digit == 0) { hr_digit = 12; }
      }
    } 
    else {     //  Initial 00:00 or 12:00 AM (Time)
      if (_24hour) { hr_digit = 0; } 
      else { hr_digit=12; }
      am_digit=true; tm_digit=0; m_digit=0;
    }

    // Show digits etc...
    set_update();

    if (_set_frame==null) { _set_frame = new gc1005_ClockSetting(_top, this); }
    final Point p = _top.getLocation();
    p.x += 100;
    if (p.y > 100) { p.y -= 75; } else { p.y += 100; }
    _set_frame.setLocation(p);
    _set_frame.setVisible(true);
  }

  //  Done setting the time / alarm
  public void alarmSetDone() {
    _bulb.setOn(false);                  //  Disable the lamp
    final boolean b = _alarm_set;
    _alarm_set = false; _time_set = false;  

    counter.stop();                        //  Stop the digit advance timer

    if (b) {  // Set the alarm time
      // Convert digits into alarm hour and minute
      _alarm_hour   = hr_digit;
      _alarm_minute = (tm_digit * 10) + m_digit;
      if (_24hour) { 
        _alarm_setting = String.format("%02d:%02d", _alarm_hour, _alarm_minute);
      } else {
        _alarm_setting = String.format("%d:%02d %s", _alarm_hour, _alarm_minute, (am_digit)?"AM":"PM");
        if (_alarm_hour == 12) { _alarm_hour = 0; }
        if (! am_digit)       { _alarm_hour += 12; }
      }
      // Save Properties
      try {  _props.setAndSaveProperty(_props.getClass().newInstance(), "gc1005_alarm", _alarm_setting); 
      } catch (final Exception e) { e.printStackTrace(); }
    } else {  //  Set the Time
      final Date d = new Date();
      int hour = hr_digit;
      if (!_24hour) {
        if (hour == 12) { hour = 0; }
        if (!am_digit) { hour += 12; }
      }
      final int target=((hour * 60) + (tm_digit * 10) + m_digit) * 60;

      final Calendar c = Calendar.getInstance();
      c.setTime(d);
      final int now = ((c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND);

      // Offset from the system clock, wrapping into the next day if needed
      if (target < now) { final int SECONDS_24HOUR=86400; _time_offset=(target + SECONDS_24HOUR - now)*1000; }
      else { _time_offset=(target - now)*1000; }
      _time_auto=false;
      _clock_go=true;
    }

    start();   // Resume timed updates
    update();
  }

  //  Clock/Alarm setting listener
  //  The user pressed Alarm Button 1, start counting
  public void button1Press() {
    if (_alarm_butt == 0) { counter.start(); }
    _alarm_butt |= 1;
  }

  //  The user pressed Alarm Button 3, start counting
  public void button3Press() {
    if (_alarm_butt == 0) {  counter.start(); }
    _alarm_butt |= 2;
  }

  //  The user released Alarm Button 1
  public void button1Release() {
    _alarm_butt &= ~1;
    if (_alarm_butt == 0) { counter.stop(); }
  }

  //  The user released Alarm Button 3
  public void button3Release() {
    _alarm_butt &= ~2;
    if (_alarm_butt == 0) { counter.stop(); }
  }

  //  The user finished setting
  public void finish() { alarmSetDone(); }


}
