package com.google.firebase.j.b;

import d.c.b.b.g.i_2;

public interface b {
  void a(a heartBeat);

  /**
   * The flag's effect on stored heartbeats is left to each implementation.
   */
  i_2<com.google.firebase.j.a> b(boolean keepHeartBeats);
}
