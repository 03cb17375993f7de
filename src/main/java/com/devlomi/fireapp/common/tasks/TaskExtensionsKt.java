/*
 * Converts locations to map coordinates and to text, and wraps Firebase callbacks (tasks, database
 * reads, storage transfers) in coroutine deferreds. Each wrapper creates an empty
 * CompletableDeferred and attaches a CancellationHandler to it. It then registers a listener on
 * the source and returns the deferred at once, and the listener completes it later on the callback
 * thread. None of the wrappers cancel or detach the underlying operation.
 */
package com.devlomi.fireapp.common.tasks;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.CompletableDeferredKt;

public final class TaskExtensionsKt {
  public static final LatLng toLatLng(Location location) {
    return new LatLng(location.getLatitude(), location.getLongitude());
  }

  /**
   * Joins the two doubles with a comma and no space, so latitude 1.5 and longitude 2.25 give
   * "1.5,2.25".
   */
  public static final String toLatLngString(LatLng latLng) {
    return latLng.latitude + "," + latLng.longitude;
  }

  /**
   * Turns a task into a deferred that completes with it.isSuccessful(),
   * whether or not the task succeeded. The task is never cancelled from here.
   */
  public static final Deferred<Boolean> toDeferred(Task<Void> task) {
    // No parent job is passed, so the deferred is not tied to the cancellation of any scope.
    final CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred(null);

    // The handler runs once the deferred completes in any way, including when it is cancelled.
    deferred.invokeOnCompletion(new CancellationHandler(deferred));

    task.addOnCompleteListener(new OnCompleteListener<Void>() {
      @Override
      public final void onComplete(Task<Void> it) {
        deferred.complete(it.isSuccessful());
      }
    });

    return deferred;
  }

  /**
   * Completes with the first snapshot the listener receives, and completes exceptionally when the
   * read is cancelled. The listener passed to reference.addValueEventListener is never removed here.
   */
  public static final Deferred<DataSnapshot> toDeferred(DatabaseReference reference) {
    final CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred(null);

    deferred.invokeOnCompletion(new CancellationHandler(deferred));
    reference.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        // addValueEventListener fires again on each later change, but complete returns false once
        // the deferred is done, so only the first snapshot is kept.
        deferred.complete(snapshot);
      }

      @Override
      public void onCancelled(DatabaseError error) {
        deferred.completeExceptionally(error.toException());
      }
    });

    return deferred;
  }

  /**
   * Works the same as the DatabaseReference overload. A DatabaseReference argument binds to that
   * overload because it is the more specific type.
   */
  public static final Deferred<DataSnapshot> toDeferred(Query query) {
    final CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred(null);

    deferred.invokeOnCompletion(new CancellationHandler(deferred));
    query.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        deferred.complete(snapshot);
      }

      @Override
      public void onCancelled(DatabaseError error) {
        deferred.completeExceptionally(error.toException());
      }
    });

    return deferred;
  }

  /**
   * Completes with it.isSuccessful() of the download task; a failed download gives a
   * value rather than an exception.
   */
  public static final Deferred<Boolean> toDeferred(StorageTask<FileDownloadTask.TaskSnapshot> task) {
    final CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred(null);

    deferred.invokeOnCompletion(new CancellationHandler(deferred));

    task.addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
      @Override
      public final void onComplete(Task<FileDownloadTask.TaskSnapshot> it) {
        deferred.complete(it.isSuccessful());
      }

    });

    return deferred;
  }

  /**
   * Completes with the finished task itself, whether it succeeded or not, so the caller can read
   * the upload snapshot or the failure exception.
   */
  public static final CompletableDeferred<Task<UploadTask.TaskSnapshot>> toDeferredWithTask(StorageTask<UploadTask.TaskSnapshot> task) {
    final CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred(null);

    deferred.invokeOnCompletion(new CancellationHandler(deferred));

    task.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
      @Override
      public final void onComplete(Task<UploadTask.TaskSnapshot> it) {
        deferred.complete(it);
      }

    });

    return deferred;
  }

  // completion handler that only queries the cancellation state of the deferred
  static final class CancellationHandler extends Lambda implements Function1 {
    private final CompletableDeferred deferred;

    CancellationHandler(CompletableDeferred deferred) {
      super(1);
      this.deferred = deferred;
    }

    public final void invoke(Throwable cause) {
      deferred.isCancelled();
    }

    /**
     * Function1 bridge: it casts the argument, which is the completion cause and null on normal
     * completion, and returns Unit as Kotlin lambdas must.
     */
    @Override
    public Object invoke(Object cause) {
      invoke((Throwable) cause);
      return Unit.INSTANCE;
    }
  }
}
