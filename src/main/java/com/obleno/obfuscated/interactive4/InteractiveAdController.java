/*
 * Builds a list of button actions from the ad config's "buttons" parameter, registers a lifecycle
 * listener, and on timeout shows an InAppNotificationDialog over the current Activity, held only
 * through a weak reference. When the dialog reports a button press, the index picks the matching
 * action as mAdInfo, a "button" event numbered from one is dispatched, and the dialog fades out. A
 * "dismissed" config event calls stop(). cleanup() fades the dialog and removes the lifecycle
 * listener that the constructor registered. If the config gave no buttons, onTimeout fills the
 * actions from the dialog's own button array.
 */
package com.obleno.obfuscated.interactive4;

import android.app.Activity;
import android.content.Context;

import com.obleno.obfuscated.frame.InAppNotificationDialog;
import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.interactive.FinishedAction;
import com.obleno.obfuscated.interaction.AdActionType;
import com.obleno.obfuscated.interactive2.InteractiveAdsController;
import com.obleno.obfuscated.session.AdEventHub;
import com.obleno.obfuscated.detection.AbstractDetector;
import com.obleno.obfuscated.detection.DetectionListener;
import com.obleno.obfuscated.detection.TimeListener;
import com.obleno.obfuscated.interactive.DetectedEvent;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class InteractiveAdController
  extends AbstractDetector
{
  /**
   * Actions indexed by zero-based button position; filled by the constructor or, if it left the
   * list empty, by onTimeout.
   */
  public List<FinishedAction> actions = new ArrayList();
  public DetectionListener actionListener = new DetectionListener()
  {
    @Override
    public void onAdEvent(TimeListener source, OblenoAdEvent.AdEventType type) {}
    
    @Override
    public void onError(TimeListener source, Error error) {}
    
    @Override
    public void onEvent(TimeListener source, String buttonIndex)
    {
      // A buttonIndex that is not an integer throws NumberFormatException here, before any event
      // is sent.
      int i = Integer.parseInt(buttonIndex);
      // An index past the end gives no action, so mAdInfo keeps its earlier value; for example,
      // index 2 with two actions yields null.
      FinishedAction action = (InteractiveAdController.this.actions.size() > i) ? InteractiveAdController.this.actions.get(i) : null;
      // UNKNOWN actions are also skipped, so they never replace mAdInfo.
      if ((action != null) && (action.actionType != AdActionType.UNKNOWN)) {
        InteractiveAdController.this.mAdInfo = action;
      }
      // Event names are one-based: index 0 dispatches "button1".
      InteractiveAdController.this.dispatchEvent("button" + (i + 1), null);
      InteractiveAdController.this.stopSession();
    }
    
    @Override
    public void onEventWithConfig(TimeListener source, String eventName, DetectedEvent detectedEvent)
    {
      InteractiveAdController.this.sendEventWithConfig(eventName);
      if ("dismissed".equals(eventName)) {
        InteractiveAdController.this.stop();
      }
    }
    
    @Override
    public void onEventWithParams(TimeListener source, String eventName, Map<String, String> params) {}
    
    @Override
    public void onFinished(TimeListener source) {}
  };
  /**
   * Weak, so getSession returns null once the dialog is collected or if none was created yet.
   */
  public WeakReference<InAppNotificationDialog> sessionRef;
  public AdEventHub.AppLifecycleCallback lifecycleListener = new AdEventHub.AppLifecycleCallback()
  {
    @Override
    public void onBackground() {}
    
    @Override
    public void onForeground()
    {
      // The inactivity timer restarts on foreground only while no dialog is held.
      if (InteractiveAdController.this.getSession() == null) {
        InteractiveAdController.this.startInactivityTimer();
      }
    }
  };
  
  public InteractiveAdController(Context context, EventAction eventAction)
  {
    super(context, eventAction);
    try
    {
      Object buttons = null;
      // Any parse failure in this block is swallowed by the catch below, leaving actions with
      // whatever entries were added before it.
      if (this.mConfig.method.params != null) {
        buttons = new JSONArray(this.mConfig.method.params.get("buttons"));
      }
      if ((buttons != null) && (((JSONArray)buttons).length() > 0)) {
        for (int i = 0; i < ((JSONArray)buttons).length(); i++)
        {
          FinishedAction action = new FinishedAction(((JSONArray)buttons).getJSONObject(i).getJSONObject("actionType"));
          // A skip-ad button sets the extendable time to zero.
          if (action.actionType == AdActionType.SKIP_AD) {
            this.mExtendableTimeInMillis = 0;
          }
          this.actions.add(action);
        }
      }
    }
    catch (Throwable ignored) {}
    // Registered outside the try, so it happens even when button parsing fails.
    AdEventHub.instance.registerCallback(this.lifecycleListener);
  }
  
  public final InAppNotificationDialog getSession()
  {
    WeakReference<InAppNotificationDialog> ref = this.sessionRef;
    if (ref != null) {
      return ref.get();
    }
    return null;
  }
  
  public final void stopSession()
  {
    WeakReference<InAppNotificationDialog> ref = this.sessionRef;
    InAppNotificationDialog frame = (ref != null) ? ref.get() : null;
    if (frame != null) {
      // Nothing happens if no dialog exists or it was already collected.
      frame.fadeOut();
    }
  }
  
  @Override
  public void cleanup()
  {
    stopSession();
    AdEventHub.instance.callbacks.remove(this.lifecycleListener);
  }
  
  @Override
  public void onTimeout()
  {
    Activity activity = ((InteractiveAdsController)OblenoSDK.getInteractiveAdsManager()).getActivity();
    if (activity != null)
    {
      InAppNotificationDialog frame = new InAppNotificationDialog(activity, this.mConfig, this.actionListener);
      // Replaces any earlier reference, so only the newest dialog can be faded out.
      this.sessionRef = new WeakReference(frame);
      try
      {
        // take the actions from the frame when the config gave none
        if (this.actions.size() <= 0)
        {
          // This fallback runs only when the config supplied no buttons.
          JSONArray buttons = frame.buttonsArray;
          int i = 0;
          while (i < buttons.length())
          {
            this.actions.add(new FinishedAction(buttons.getJSONObject(i).getJSONObject("actionType")));
            i += 1;
          }
        }
      }
      catch (Throwable ignored) {}
    }
    else
    {
      Logger.log(LoggingBehavior.ERRORS, InteractiveAdController.class.getSimpleName(), "Could not get current Activity");
    }
  }
}
