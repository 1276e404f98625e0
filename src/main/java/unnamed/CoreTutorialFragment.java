/*
 * Tutorial screen that shows a glucose graphic and a colored explanation message. Dependencies
 * arrive through injectDependencies, and onCreateView inflates the layout and keeps the image and
 * message views. onViewCreated then marks the value as set, picks the graphic by glucose unit and
 * colors the bracketed text. applyColorSpan is a static helper that works on a copy of the text it
 * is given.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.freestylelibre.app.es.R;
import com.torvodor.app.ui.settings.BaseSettingsFragment;

import io.reactivex.Observable;

public class CoreTutorialFragment extends BaseSettingsFragment<Boolean> {

  public MutableValue<Boolean> featureFlag;

  public GlucoseUnit glucoseUnit;

  public ImageView image;
  public TextView message;

  // Colors every span from startChar up to and including the following endChar.
  public static SpannableString applyColorSpan(SpannableString spannableString,
      int color, int startChar, int endChar) {
    // The plain text is searched but spans go on a copy, so the caller's string is left unchanged.
    String msg = spannableString.toString();
    SpannableString result = new SpannableString(spannableString);
    int from = 0;
    while (true) {
      int beginIndex = msg.indexOf(startChar, from);
      if (beginIndex < 0) {
        break;
      }
      // The +1 makes the span cover the closing character: for "(a) (b)" with '(' and ')' the
      // spans cover 0 to 3 and 4 to 7.
      int endIndex = msg.indexOf(endChar, beginIndex) + 1;
      result.setSpan(new ForegroundColorSpan(color), beginIndex, endIndex,
          Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      // Searching resumes after the closing character, so each pair is colored once.
      from = endIndex;
    }
    return result;
  }

  @Override
  public final void injectDependencies(AppComponent injector) {
    AppComponent appComponent = (AppComponent) injector;
    appPreferences = appComponent.appPreferencesProvider.get();
    timeSource = appComponent.timeSourceProvider.get();
    sensorStore = appComponent.sensorStoreProvider.get();
    featureFlag = appComponent.featureFlagProvider.get();
    glucoseUnit = appComponent.glucoseUnit();
  }

  @Override
  public final Observable<Boolean> createValueSource() {
    return Observable.fromCallable(new FragmentCallable(5, this));
  }

  @Override
  public final boolean hasValue(Boolean value) {
    // Any non-null Boolean counts as a value, FALSE included.
    return value != null;
  }

  /**
   * Value changes cause no view updates here.
   */
  @Override
  public final void onValueChanged(Boolean value) {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_core_tutorial, container, false);

    image = view.findViewById(R.id.core_tutorial_image);
    TextView title = view.findViewById(R.id.core_tutorial_title);
    message = view.findViewById(R.id.core_tutorial_message);
    return view;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The value is set to TRUE as soon as the view exists, so hasValue holds from then on.
    setValue(Boolean.TRUE);

    // Only mg/dL selects the mg graphic; every other unit, null included, gets the mmol one.
    if (glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
      image.setImageResource(R.drawable.my_glucose_graphic_mg);
    } else {
      image.setImageResource(R.drawable.my_glucose_graphic_mmol);
    }

    String resultsString = getString(R.string.currentGlucoseExplanationUpdate);
    Resources resources = getResources();
    Object ignored = ResourcesCompat.ID_NULL;
    int blueColor = ResourcesCompat.getColor(resources, R.color.blue, null);
    message.setVisibility(View.VISIBLE);
    // The helper runs twice with the same color: first for ASCII parentheses, then for the second
    // pair of characters given as int code points.
    message.setText(
        applyColorSpan(applyColorSpan(new SpannableString(resultsString), blueColor, '(', ')'),
            blueColor, 65288, 65289));
  }

  @Override
  public final int getTitleResId() {
    // Both the title and message ids point to the blank string; the message text is set in
    // onViewCreated instead.
    return R.string.blank;
  }

  @Override
  public final int getMessageResId() {
    return R.string.blank;
  }
}
