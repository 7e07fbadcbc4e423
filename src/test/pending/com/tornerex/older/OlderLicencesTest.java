package com.tornerex.older;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.OpenSourceLicensesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older licences page, started by its intent, names the libraries. */
@RunWith(TornerexTestRunner.class)
public class OlderLicencesTest {
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void theLicencesPageNamesTheLibraries() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    OpenSourceLicensesActivity page = Robolectric.buildActivity(OpenSourceLicensesActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), OpenSourceLicensesActivity.class)).setup().get();

    assertTrue(text(page.findViewById(android.R.id.content)).contains("open-source software"));
  }

  private static String text(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    StringBuilder all = new StringBuilder();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        all.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
      }
    }
    return all.toString();
  }
}
