package com.google.firebase.j.b;

import com.google.android.gms.tasks.Task;

public interface b {
  void a(a heartBeat);

  /**
   * The flag's effect on stored heartbeats is left to each implementation.
   */
  Task<com.google.firebase.j.a> b(boolean keepHeartBeats);
}
