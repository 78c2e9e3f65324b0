//    This file is part of GC1005.  Told of the setting buttons by gc1005_ClockSetting.
//
interface gc1005_SettingListener {
  /**
   * Press and release come in pairs; holding both buttons steps the tens of minutes.
   */
  void button1Press();
  void button3Press();
  void button1Release();
  void button3Release();
  void finish();
}
