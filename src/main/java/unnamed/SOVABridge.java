/*
 * Passes the Application to a SOVA class and gives activities a base class that uses themed
 * resources and a themed layout inflater. setInstance first looks up the class named by the
 * package name plus ".mods.SOVA" through reflection; if that fails, onAttach later hands the app
 * to the imported SOVA. ThemedActivity adds itself to SOVA.activities and sets the status bar
 * color.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;

import java.lang.reflect.Method;

import com.renrero.next.autotheme.ThemedLayoutInflater;
import com.renrero.next.autotheme.ThemedResources;
import com.renrero.next.mods.DarkMod;
import com.renrero.next.mods.SOVA;

public class SOVABridge
{
  static Application sapp;

  public static void onAttach()
  {
    // Clearing sapp after the handoff makes repeated onAttach calls do nothing until setInstance
    // fails again.
    if (sapp != null) {
      SOVA.setInstance(sapp);
      sapp = null;
    }
  }

  // Hands the application to the package's own SOVA class; keeps it for onAttach() if that fails
  public static void setInstance(Application app)
  {
    try {
      Class clazz = Class.forName(app.getPackageName() + ".mods.SOVA");
      Method method = clazz.getMethod("setInstance", new Class[] { Application.class });
      method.invoke(null, new Object[] { app });
    } catch (Exception e) {
      // Reached when the class or method is missing or the invoked method throws.
      sapp = app;
    }
  }

  public static class ThemedActivity extends Activity
  {
    ThemedResources themedRes;
    ThemedLayoutInflater inf;

    public ThemedActivity() {}

    public ThemedActivity(int i) {}

    public Resources getResources()
    {
      // Built once on first call, then the cached wrapper is returned each time.
      if (this.themedRes == null) {
        this.themedRes = new ThemedResources(super.getResources());
      }
      return this.themedRes;
    }

    public Resources.Theme getTheme()
    {
      return super.getTheme();
    }

    public Object getSystemService(String name) {
      // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; other service names
      // fall through to the default lookup.
      if (name.equals("layout_inflater"))
      {
        if (this.inf == null) {
          this.inf = new ThemedLayoutInflater((LayoutInflater)super.getSystemService(name), this);
        }
        return this.inf;
      }
      return super.getSystemService(name);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // Added after super.onCreate and removed in onDestroy, so the list tracks activities between
      // those callbacks.
      SOVA.activities.add(this);
      SOVA.onActivityCreated(this);
      DarkMod.setStatusBarColor(this);
    }

    protected void onDestroy() {
      super.onDestroy();
      SOVA.activities.remove(this);
    }

    public void onActionModeStarted(ActionMode mode)
    {
      super.onActionModeStarted(mode);
      DarkMod.setStatusBarColor(this);
    }
  }
}
