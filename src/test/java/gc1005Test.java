/*
 * Each test writes lines to the user's settings file, runs gc1005.main and finds the new frame and
 * display, then drives the clock through its menu and setting dialog. All Swing work goes through
 * onEdt, which runs a Callable on the event thread and hands back its result or its exception.
 * waitFor polls a condition there every 20 ms for up to 20 seconds. Alarm tests stop the timer and
 * pin the clock with at, then check the sound clip, always-on-top and the Snooze and Reset Alarm
 * items; stop tears everything down after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.sound.sampled.Clip;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

//    The jobs of GC1005, each run in the window that gc1005.main builds,
//    with the user's settings file in target/home (see pom.xml).
//
public class gc1005Test {

  /**
   * The same path Heath_Properties builds for the name "gc1005", so the program reads what start
   * writes.
   */
  static final File settings = new File(System.getProperty("user.home"), ".gc1005.properties");
  JFrame frame;
  gc1005_Display display;

  //  Start the program with these lines in the user's settings file
  void start(final String... lines) throws Exception {
    // Files.write fails if the folder is missing; with its default options it creates or truncates
    // the file, so only the given lines remain and start() with none leaves every setting at its
    // default.
    settings.getParentFile().mkdirs();
    Files.write(settings.toPath(), Arrays.asList(lines));
    restart();
  }

  void restart() throws Exception {
    // The old frame must be disposed first: the loop below keeps the last displayable frame, and a
    // disposed frame is no longer displayable.
    stop();
    gc1005.main(new String[0]);
    onEdt(() -> {
      for (final Frame f : Frame.getFrames()) { if (f.isDisplayable()) { frame = (JFrame)f; } }
      for (final Component c : frame.getContentPane().getComponents()) {
        if (c instanceof gc1005_Display) { display = (gc1005_Display)c; }
      }
      return null;
    });
  }

  @After public void stop() throws Exception {
    // Nothing to release before the first start.
    if (frame == null) { return; }
    onEdt(() -> {
      // Stopping the timer first keeps a tick from starting the alarm again while the rest is
      // closed.
      display.timer.stop();
      if (display._alarm_on) { display.alarmStop(); }
      final Clip clip = clip();
      if (clip != null) { clip.close(); }
      if (display._set_frame != null) { display._set_frame.dispose(); }
      frame.dispose();
      return null;
    });
  }

  static <T> T onEdt(final Callable<T> c) throws Exception {
    final FutureTask<T> t = new FutureTask<T>(c);
    // invokeAndWait throws an Error if called on the event thread, so onEdt must be called from
    // the test thread; get rethrows the Callable's exception wrapped in an ExecutionException.
    SwingUtilities.invokeAndWait(t);
    return t.get();
  }

  void waitFor(final Callable<Boolean> done) throws Exception {
    // A 20 second deadline, so a condition that never holds fails the test rather than hanging it.
    final long end = System.currentTimeMillis() + 20000;
    while (!onEdt(done)) { assertTrue("timed out", System.currentTimeMillis() < end); Thread.sleep(20); }
  }

  String shown() throws Exception { return onEdt(display::getText); }

  /**
   * Returns once the digits differ from the first read, which shows the timer is running.
   */
  void ticks() throws Exception { final String first = shown(); waitFor(() -> !display.getText().equals(first)); }

  JMenuItem item(final String text) {
    final JMenu m = frame.getJMenuBar().getMenu(0);
    for (int i = 0; i < m.getItemCount(); i++) { if (m.getItem(i).getText().equals(text)) { return m.getItem(i); } }
    return null;
  }

  void click(final String text) throws Exception { onEdt(() -> { item(text).doClick(); return null; }); }

  JButton button(final String text) {
    for (final Component c : display._set_frame.getContentPane().getComponents()) {
      // Every component in the dialog is one of its buttons, so the cast holds.
      if (((JButton)c).getText().equals(text)) { return (JButton)c; }
    }
    return null;
  }

  //  Press or release the setting dialog's buttons with the mouse
  void mouse(final int id, final String... buttons) {
    for (final String b : buttons) {
      final JButton c = button(b);
      // dispatchEvent delivers the event at once, so mouse must run on the event thread, as onEdt
      // and waitFor both do.
      c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
    }
  }

  //  Hold the buttons down until the digits show "until"
  void hold(final String until, final String... buttons) throws Exception {
    onEdt(() -> { mouse(MouseEvent.MOUSE_PRESSED, buttons); return null; });
    waitFor(() -> {
      if (!display.getText().startsWith(until)) { return false; }
      // The release happens in the same event-thread call that saw the digits, so no step can slip
      // in between.
      mouse(MouseEvent.MOUSE_RELEASED, buttons);
      return true;
    });
  }

  void set() throws Exception { onEdt(() -> { button("Set").doClick(); return null; }); }

  @Test public void startShowsTheTimeTicking() throws Exception {
    start();
    final int hour = Calendar.getInstance().get(Calendar.HOUR);
    final String twelve = shown();
    // HOUR runs 0 to 11 and the clock shows 0 as 12 with a leading space, e.g. hour 9 gives " 9 05
    // 17".
    assertTrue(twelve, twelve.matches(String.format("%2d \\d\\d \\d\\d", (hour == 0) ? 12 : hour)));
    ticks();
    start("gc1005_24hour=true");
    final String twentyFour = shown();
    // In 24 hour mode the hour has a leading zero, e.g. "09 05 17".
    assertTrue(twentyFour, twentyFour.matches(String.format("%02d \\d\\d \\d\\d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY))));
  }

  @Test public void copyPutsTheShownTimeOnTheClipboard() throws Exception {
    start("gc1005_auto=false");
    // With auto off the time is not set yet and every digit shows 8.
    assertEquals("88 88 88", shown());
    click("Time Set");                // from 12:00 AM
    hold(" 8", "1");
    // From 12:00, holding 1 steps the hours to 8, both together step the tens of minutes to 40,
    // then 3 steps the minutes to 43.
    hold(" 8 40", "1", "3");
    hold(" 8 43", "3");
    set();
    click("Copy");
    final String copied = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertTrue(copied, copied.matches("8:43:0\\d"));
  }

  @Test public void timeSetStartsFromTheShownTimeAndRunsOnFromTheSetOne() throws Exception {
    start();
    final String [] seen = onEdt(() -> {
      display.update();
      final String before = display.getText();
      item("Time Set").doClick();
      return new String [] { before, display.getText() };
    });
    // Time Set keeps the hours and minutes and zeroes the seconds, e.g. "10 25 47" becomes "10 25
    // 00".
    assertEquals(seen[0].substring(0, 5) + " 00", seen[1]);
    assertEquals(Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM, display._bulb._on);
    // The next hour after the shown one: 12 gives " 1", 11 gives "12".
    final String next = String.format("%2d", Integer.parseInt(seen[0].substring(0, 2).trim()) % 12 + 1);
    hold(next, "1");
    set();
    final String after = shown();
    assertTrue(after, after.startsWith(next + seen[0].substring(2, 5)));
    ticks();
  }

  @Test public void alarmSetIsSavedAndReadBackAtRestart() throws Exception {
    start();
    click("Alarm Set");
    assertEquals(" 6 00 00", shown());
    assertTrue(display._bulb._on);
    hold(" 6 01", "3");
    set();
    // Properties.store escapes the colon, so the file holds "6\:01 AM".
    assertTrue(new String(Files.readAllBytes(settings.toPath())).contains("gc1005_alarm=6\\:01 AM"));
    restart();
    click("Alarm Set");
    assertEquals(" 6 01 00", shown());
  }

  @Test public void alarmOnOffFlipsAndSurvivesARestart() throws Exception {
    start();
    // The item's text flips to "Alarm Off", and main saves the state through setAndSaveProperty.
    click("Alarm On");
    assertNotNull(item("Alarm Off"));
    restart();
    assertNotNull(item("Alarm Off"));
    assertTrue(display.alarm());
  }

  @Test public void screensaverRunsWithCopyAndNoAlarm() throws Exception {
    start("gc1005_screensaver=true");
    // In screensaver mode getMenu returns no items, so only Copy is added.
    assertEquals(1, frame.getJMenuBar().getMenu(0).getItemCount());
    assertNotNull(item("Copy"));
    ticks();
  }

  @Test public void unparsableAlarmIsReportedAndLeftOff() throws Exception {
    final PrintStream err = System.err;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // printStackTrace writes to System.err, so the report is caught here; the finally block puts
    // the stream back even if start fails.
    System.setErr(new PrintStream(out, true));
    try { start("gc1005_alarm=25:99", "gc1005_alarm_on=true"); } finally { System.setErr(err); }
    assertTrue(out.toString(), out.toString().contains("ParseException"));
    assertFalse(display.alarm());
    assertNotNull(item("Alarm On"));
    ticks();
  }

  //  The alarm's sound, opened on the stand-in sound card (stubs/asound.conf)
  Clip clip() throws Exception {
    // The clip is held in a private field, so it is read by reflection.
    final Field f = gc1005_Display.class.getDeclaredField("_alarm");
    f.setAccessible(true);
    return (Clip)f.get(display);
  }

  //  Stop the ticks, set the clock to half a second into hour:minute, as Time Set does, and update the display
  void at(final int hour, final int minute) throws Exception {
    onEdt(() -> {
      display.timer.stop();
      final Calendar c = Calendar.getInstance();
      c.set(Calendar.HOUR_OF_DAY, hour); c.set(Calendar.MINUTE, minute); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 500);
      // The offset is the target less the current time; a clock that adds it to the current time
      // reads the target, here half a second into the minute.
      display._time_offset = c.getTimeInMillis() - System.currentTimeMillis();
      display._time_auto = false;
      display.update();
      return null;
    });
  }

  void assertRinging() throws Exception {
    waitFor(() -> clip().isRunning());
    assertTrue(frame.isAlwaysOnTop());
    assertTrue(item("Snooze").isEnabled() && item("Reset Alarm").isEnabled());
  }

  void assertStopped() throws Exception {
    waitFor(() -> !clip().isRunning());
    assertFalse(frame.isAlwaysOnTop());
    assertFalse(item("Snooze").isEnabled() || item("Reset Alarm").isEnabled());
  }

  void ringAt730() throws Exception {
    start("gc1005_alarm=7:30 AM", "gc1005_alarm_on=true");
    // A minute before the alarm nothing rings; at 7:30 it must.
    at(7, 29);
    assertFalse(display._alarm_on);
    at(7, 30);
    assertRinging();
  }

  @Test public void testAlarmRingsInTheNextMinute() throws Exception {
    start("gc1005_alarm=test");
    final Calendar c = Calendar.getInstance();
    c.add(Calendar.MINUTE, 1);
    // Adding a minute can cross the hour, e.g. 9:59 gives 10:00.
    at(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    assertRinging();
  }

  @Test public void snoozeStopsAndRingsAgainAfterTheSnoozeMinutes() throws Exception {
    ringAt730();
    click("Snooze");
    assertStopped();
    // Snooze moves the alarm seven minutes on, 7:30 to 7:37, so 7:36 stays quiet.
    at(7, 36);
    assertFalse(display._alarm_on);
    at(7, 37);
    assertRinging();
    click("Snooze");                  // seven minutes on from 7:37 and past the hour: 7:44, 7:51, 7:58, 8:05
    at(8, 4);
    assertFalse(display._alarm_on);
    at(8, 5);
    assertRinging();
  }

  @Test public void resetAlarmStopsIt() throws Exception {
    ringAt730();
    click("Reset Alarm");
    assertStopped();
  }

  @Test public void ringingStopsByItselfAtTheNextHour() throws Exception {
    ringAt730();
    // At 8:30 the next hour has begun, so the ringing must have stopped by itself.
    at(8, 30);
    assertStopped();
  }
}
