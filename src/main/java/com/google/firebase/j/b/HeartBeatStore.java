/*
 * Declares how to store one heartbeat and how to fetch the stored ones as a Task.
 */
package com.google.firebase.j.b;

import com.google.android.gms.tasks.Task;

public interface HeartBeatStore {
  void storeHeartBeat(HeartBeat heartBeat);

  Task<com.google.firebase.j.StoredHeartBeats> getStoredHeartBeats(boolean keepHeartBeats);
}
