package com.google.firebase.o;

public interface HeartBeatInfo {

  /**
   * The kind of heartbeat to send:
   *
   * <ul>
   *   <li>{@link #NONE}: no heartbeat should be sent
   *   <li>{@link #SDK}: a heartbeat for the given SDK should be sent
   *   <li>{@link #GLOBAL}: a global heartbeat should be sent
   *   <li>{@link #COMBINED}: a heartbeat for the given SDK and a global heartbeat should be
   *     sent.
   * </ul>
   */
  enum HeartBeat {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    /**
     * Codes run 0 to 3, so COMBINED (3) equals SDK (1) OR GLOBAL (2) as bits.
     */
    private final int code;

    HeartBeat(int code) {
      this.code = code;
    }

    /**
     * Use this fixed code, not ordinal(), which changes if constants are reordered.
     */
    public int getCode() {
      return code;
    }
  }

  HeartBeat getHeartBeatCode(String sdkName);
}
