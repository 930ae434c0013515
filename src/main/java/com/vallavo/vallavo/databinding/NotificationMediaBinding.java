/*
 * Gives typed access to the notification_media layout, a FrameLayout root holding seven required
 * child views. Both inflate overloads inflate the layout detached, optionally add it to the
 * parent, and pass it to bind, which resolves each child by id in a fixed order. If any lookup
 * fails, bind throws instead of returning a partial binding, so every public field of a returned
 * instance is non-null.
 */
package com.vallavo.vallavo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallavo.vallavo.R;

public final class NotificationMediaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView notificationAlbumTitle;

  @NonNull
  public final LinearLayout notificationLayout;

  @NonNull
  public final ImageView notificationNextButton;

  @NonNull
  public final ImageView notificationPauseButton;

  @NonNull
  public final ImageView notificationPlayButton;

  @NonNull
  public final ImageView notificationPrevButton;

  @NonNull
  public final TextView notificationTrackTitle;

  private NotificationMediaBinding(@NonNull FrameLayout rootView,
      @NonNull TextView notificationAlbumTitle, @NonNull LinearLayout notificationLayout,
      @NonNull ImageView notificationNextButton, @NonNull ImageView notificationPauseButton,
      @NonNull ImageView notificationPlayButton, @NonNull ImageView notificationPrevButton,
      @NonNull TextView notificationTrackTitle) {
    this.rootView = rootView;
    this.notificationAlbumTitle = notificationAlbumTitle;
    this.notificationLayout = notificationLayout;
    this.notificationNextButton = notificationNextButton;
    this.notificationPauseButton = notificationPauseButton;
    this.notificationPlayButton = notificationPlayButton;
    this.notificationPrevButton = notificationPrevButton;
    this.notificationTrackTitle = notificationTrackTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the root gets layout params from it; attachment happens separately
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.notification_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationMediaBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path after it, with id
    // still holding the id that failed; falling off the end cannot happen because the block ends
    // in a return.
    missingId: {
      id = R.id.notification_album_title;
      // findChildViewById searches the root's descendants for the id, and a null result means the
      // layout lacks that view; for example, if notification_album_title were missing, this first
      // check breaks out and the error names it.
      TextView notificationAlbumTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationAlbumTitle == null) {
        break missingId;
      }

      id = R.id.notification_layout;
      LinearLayout notificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationLayout == null) {
        break missingId;
      }

      id = R.id.notification_next_button;
      ImageView notificationNextButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationNextButton == null) {
        break missingId;
      }

      id = R.id.notification_pause_button;
      ImageView notificationPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationPauseButton == null) {
        break missingId;
      }

      id = R.id.notification_play_button;
      ImageView notificationPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationPlayButton == null) {
        break missingId;
      }

      id = R.id.notification_prev_button;
      ImageView notificationPrevButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationPrevButton == null) {
        break missingId;
      }

      id = R.id.notification_track_title;
      TextView notificationTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTrackTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root is cast to FrameLayout, so a
      // layout with another root type fails here with ClassCastException.
      return new NotificationMediaBinding((FrameLayout) rootView, notificationAlbumTitle,
          notificationLayout, notificationNextButton, notificationPauseButton,
          notificationPlayButton, notificationPrevButton, notificationTrackTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
