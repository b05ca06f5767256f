/*
 * Declares three callbacks that receive an Intent, the JobParameters of a starting job, or a start
 * id.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallbacks {


  void handleIntent(Intent intent);
  void startJobWork(JobParameters params);
  boolean handleStartId(int startId);
}
