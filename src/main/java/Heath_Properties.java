import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

//    Heathkit settings
//
//    This file is part of GC1005.  The defaults come from the resource
//    "name.properties" in the jar, the user's own ".name.properties"
//    in the home folder overrides them.
//
class Heath_Properties extends Properties {

  static final long serialVersionUID = 311100500003L;

  final File _file;    // The user's own settings

  protected Heath_Properties(final String name) {
    // The empty table passed here becomes defaults; getProperty falls back to it for keys the
    // user's file lacks.
    super(new Properties());
    _file = new File(System.getProperty("user.home"), "." + name + ".properties");
    // A missing resource is printed and leaves the defaults empty rather than stopping the
    // program.
    try (InputStream in = getClass().getResourceAsStream("/" + name + ".properties")) { defaults.load(in); }
    catch (final Exception e) { e.printStackTrace(); }
    if (_file.exists()) {
      try (InputStream in = new FileInputStream(_file)) { load(in); }
      catch (final IOException e) { e.printStackTrace(); }
    }
  }

  public boolean getBoolean(final String key) { return Boolean.parseBoolean(getProperty(key)); }
  /**
   * Throws NullPointerException if the key is in neither table, NumberFormatException if it is not
   * a whole number.
   */
  public int getInteger(final String key) { return Integer.parseInt(getProperty(key).trim()); }

  //  Set here and in saved (defaults and user's file only), then write saved's own entries to the user's file
  public void setAndSaveProperty(final Heath_Properties saved, final String key, final String value) throws IOException {
    setProperty(key, value);
    saved.setProperty(key, value);
    // store writes only saved's own entries, never its defaults, and replaces the whole file.
    try (OutputStream out = new FileOutputStream(saved._file)) { saved.store(out, "GC1005 settings"); }
  }
}
