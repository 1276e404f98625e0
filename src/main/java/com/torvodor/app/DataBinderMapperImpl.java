/*
 * Turns a layout resource id and an inflated root view into the matching generated binding object
 * for the app's data-binding layouts. The single-view getDataBinder first translates the resource
 * id through INTERNAL_LAYOUT_ID_LOOKUP into a small internal index. It then switches on that
 * index, checks the root view's tag against the one expected string for that layout, and
 * constructs the binding class. The static block fills the lookup once when the class loads, so
 * each index used in the switch needs a matching put there. collectDependencies adds the base
 * adapters library's mapper, and the array overload only checks a tag and returns null.
 */
package com.torvodor.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.freestylelibre.app.es.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityAboutBinding;
import unnamed.AgreementAcceptRegularBinding;
import unnamed.FragmentAlarmTutorialBinding;
import unnamed.FragmentAutomaticGlucoseTutorialBinding;
import unnamed.FragmentContactNovopenSupportBinding;
import unnamed.FragmentInstructionsForUseBinding;
import unnamed.FragmentInsulinPenColorSelectionBinding;
import unnamed.FragmentInsulinPenScanBinding;
import unnamed.FragmentInsulinPenScanHelpBinding;
import unnamed.FragmentInsulinPenScanResultBinding;
import unnamed.FragmentInsulinPenSelectionBinding;
import unnamed.FragmentInsulinPenSettingsColorBinding;
import unnamed.FragmentInsulinPenSettingsInsulinBinding;
import unnamed.FragmentInsulinPenSettingsNameBinding;
import unnamed.FragmentInsulinPenSetupCompleteBinding;
import unnamed.FragmentInsulinSelectionBinding;
import unnamed.FragmentStreamingInformationBinding;
import unnamed.IpAgreementAcceptBinding;
import unnamed.LayoutNovopenBottomsheetScanBinding;
import unnamed.ListItemInsulinBrandSelectionBinding;
import unnamed.ListItemInsulinPenBinding;
import unnamed.ListItemInsulinPenColorSelectionBinding;
import unnamed.ListItemInsulinPenSelectionBinding;
import unnamed.ListItemInsulinSelectionBinding;
import unnamed.ListItemNovopenBottomsheetScanBinding;
import unnamed.LogbookListItemBinding;
import unnamed.LogbookTzchangeItemBinding;
import unnamed.Messages;
import unnamed.ReminderListAlarmBinding;
import unnamed.ReminderListHeaderBinding;
import unnamed.ReminderListTimerBinding;
import unnamed.RowAlarmSettingsListItemBinding;
import unnamed.RowEventLogBinding;
import unnamed.SettingsListItemBinding;
import unnamed.SetupSoundListItemBinding;
import unnamed.TimezoneChangeItemBinding;
import unnamed.TrashcanBinding;
import unnamed.ViewAgreementCheckboxBinding;

/**
 * Every public method is final, so subclassing cannot change the lookup-and-switch scheme. Adding
 * a layout means adding three things together: a constant, a put in the static block and a case in
 * the single-view getDataBinder.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // A capacity of 1 matches the single add below, so the list never has to grow.
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key it does not hold, which is why the internal indices
    // start at 1. An id from another module, or a layout without data binding, maps to 0 and falls
    // through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The test is greater than zero rather than not equal to zero, so only positive indices reach
    // the tag check.
    if(localizedLayoutId > 0) {
      // The tag is read once, before the switch, so every registered layout shares the null check
      // below.
      final Object tag = view.getTag();
      if(tag == null) {
        // A registered layout whose root view has no tag raises an error instead of returning
        // null, so a view inflated without the expected tag fails loudly here.
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with one fixed string of the form "layout/<name>_0".
      // String.equals is exact and case-sensitive, and it returns false for any tag object that is
      // not a String, so such a tag always reaches the throw.
      switch(localizedLayoutId) {
        // For example, R.layout.activity_about maps to 1 in the lookup and lands here. A tag of
        // "layout/activity_about_0" produces an ActivityAboutBinding, while a tag such as
        // "layout/activity_about_1" reaches the throw two lines down.
        case  LAYOUT_ACTIVITYABOUT: {
          if("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBinding(component, view);
          }
          // The message comes from Messages.concat with the fixed prefix and the received tag
          // object. A wrong tag throws IllegalArgumentException, which differs from the plain
          // RuntimeException thrown for a missing tag, so the two failures can be told apart.
          throw new IllegalArgumentException(Messages.concat("The tag for activity_about is invalid. Received: ", tag));
        }
        case  LAYOUT_AGREEMENTACCEPTREGULAR: {
          if("layout/agreement_accept_regular_0".equals(tag)) {
            return new AgreementAcceptRegularBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for agreement_accept_regular is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTALARMTUTORIAL: {
          if("layout/fragment_alarm_tutorial_0".equals(tag)) {
            return new FragmentAlarmTutorialBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_alarm_tutorial is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTAUTOMATICGLUCOSETUTORIAL: {
          if("layout/fragment_automatic_glucose_tutorial_0".equals(tag)) {
            return new FragmentAutomaticGlucoseTutorialBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_automatic_glucose_tutorial is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTCONTACTNOVOPENSUPPORT: {
          if("layout/fragment_contact_novopen_support_0".equals(tag)) {
            return new FragmentContactNovopenSupportBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_contact_novopen_support is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSTRUCTIONSFORUSE: {
          if("layout/fragment_instructions_for_use_0".equals(tag)) {
            return new FragmentInstructionsForUseBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_instructions_for_use is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENCOLORSELECTION: {
          if("layout/fragment_insulin_pen_color_selection_0".equals(tag)) {
            return new FragmentInsulinPenColorSelectionBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_color_selection is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENSCAN: {
          if("layout/fragment_insulin_pen_scan_0".equals(tag)) {
            return new FragmentInsulinPenScanBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_scan is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENSCANHELP: {
          if("layout/fragment_insulin_pen_scan_help_0".equals(tag)) {
            return new FragmentInsulinPenScanHelpBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_scan_help is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENSCANRESULT: {
          if("layout/fragment_insulin_pen_scan_result_0".equals(tag)) {
            return new FragmentInsulinPenScanResultBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_scan_result is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENSELECTION: {
          if("layout/fragment_insulin_pen_selection_0".equals(tag)) {
            return new FragmentInsulinPenSelectionBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_selection is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENSETTINGSCOLOR: {
          if("layout/fragment_insulin_pen_settings_color_0".equals(tag)) {
            return new FragmentInsulinPenSettingsColorBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_settings_color is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENSETTINGSINSULIN: {
          if("layout/fragment_insulin_pen_settings_insulin_0".equals(tag)) {
            return new FragmentInsulinPenSettingsInsulinBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_settings_insulin is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENSETTINGSNAME: {
          if("layout/fragment_insulin_pen_settings_name_0".equals(tag)) {
            return new FragmentInsulinPenSettingsNameBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_settings_name is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINPENSETUPCOMPLETE: {
          if("layout/fragment_insulin_pen_setup_complete_0".equals(tag)) {
            return new FragmentInsulinPenSetupCompleteBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_pen_setup_complete is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTINSULINSELECTION: {
          if("layout/fragment_insulin_selection_0".equals(tag)) {
            return new FragmentInsulinSelectionBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_insulin_selection is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTSTREAMINGINFORMATION: {
          if("layout/fragment_streaming_information_0".equals(tag)) {
            return new FragmentStreamingInformationBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for fragment_streaming_information is invalid. Received: ", tag));
        }
        // No case falls through, because each one either returns or throws. A new case written
        // without either ending would run straight into the next layout's tag check.
        case  LAYOUT_IPAGREEMENTACCEPT: {
          if("layout/ip_agreement_accept_0".equals(tag)) {
            return new IpAgreementAcceptBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for ip_agreement_accept is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTNOVOPENBOTTOMSHEETSCAN: {
          if("layout/layout_novopen_bottomsheet_scan_0".equals(tag)) {
            return new LayoutNovopenBottomsheetScanBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for layout_novopen_bottomsheet_scan is invalid. Received: ", tag));
        }
        case  LAYOUT_LISTITEMINSULINBRANDSELECTION: {
          if("layout/list_item_insulin_brand_selection_0".equals(tag)) {
            return new ListItemInsulinBrandSelectionBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for list_item_insulin_brand_selection is invalid. Received: ", tag));
        }
        case  LAYOUT_LISTITEMINSULINPEN: {
          if("layout/list_item_insulin_pen_0".equals(tag)) {
            return new ListItemInsulinPenBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for list_item_insulin_pen is invalid. Received: ", tag));
        }
        case  LAYOUT_LISTITEMINSULINPENCOLORSELECTION: {
          if("layout/list_item_insulin_pen_color_selection_0".equals(tag)) {
            return new ListItemInsulinPenColorSelectionBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for list_item_insulin_pen_color_selection is invalid. Received: ", tag));
        }
        case  LAYOUT_LISTITEMINSULINPENSELECTION: {
          if("layout/list_item_insulin_pen_selection_0".equals(tag)) {
            return new ListItemInsulinPenSelectionBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for list_item_insulin_pen_selection is invalid. Received: ", tag));
        }
        case  LAYOUT_LISTITEMINSULINSELECTION: {
          if("layout/list_item_insulin_selection_0".equals(tag)) {
            return new ListItemInsulinSelectionBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for list_item_insulin_selection is invalid. Received: ", tag));
        }
        case  LAYOUT_LISTITEMNOVOPENBOTTOMSHEETSCAN: {
          if("layout/list_item_novopen_bottomsheet_scan_0".equals(tag)) {
            return new ListItemNovopenBottomsheetScanBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for list_item_novopen_bottomsheet_scan is invalid. Received: ", tag));
        }
        case  LAYOUT_LOGBOOKLISTITEM: {
          if("layout/logbook_list_item_0".equals(tag)) {
            return new LogbookListItemBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for logbook_list_item is invalid. Received: ", tag));
        }
        case  LAYOUT_LOGBOOKTZCHANGEITEM: {
          if("layout/logbook_tzchange_item_0".equals(tag)) {
            return new LogbookTzchangeItemBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for logbook_tzchange_item is invalid. Received: ", tag));
        }
        case  LAYOUT_REMINDERLISTALARM: {
          if("layout/reminder_list_alarm_0".equals(tag)) {
            return new ReminderListAlarmBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for reminder_list_alarm is invalid. Received: ", tag));
        }
        case  LAYOUT_REMINDERLISTHEADER: {
          if("layout/reminder_list_header_0".equals(tag)) {
            return new ReminderListHeaderBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for reminder_list_header is invalid. Received: ", tag));
        }
        case  LAYOUT_REMINDERLISTTIMER: {
          if("layout/reminder_list_timer_0".equals(tag)) {
            return new ReminderListTimerBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for reminder_list_timer is invalid. Received: ", tag));
        }
        case  LAYOUT_ROWALARMSETTINGSLISTITEM: {
          if("layout/row_alarm_settings_list_item_0".equals(tag)) {
            return new RowAlarmSettingsListItemBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for row_alarm_settings_list_item is invalid. Received: ", tag));
        }
        case  LAYOUT_ROWEVENTLOG: {
          if("layout/row_event_log_0".equals(tag)) {
            return new RowEventLogBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for row_event_log is invalid. Received: ", tag));
        }
        case  LAYOUT_SETTINGSLISTITEM: {
          if("layout/settings_list_item_0".equals(tag)) {
            return new SettingsListItemBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for settings_list_item is invalid. Received: ", tag));
        }
        case  LAYOUT_SETUPSOUNDLISTITEM: {
          if("layout/setup_sound_list_item_0".equals(tag)) {
            return new SetupSoundListItemBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for setup_sound_list_item is invalid. Received: ", tag));
        }
        case  LAYOUT_TIMEZONECHANGEITEM: {
          if("layout/timezone_change_item_0".equals(tag)) {
            return new TimezoneChangeItemBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for timezone_change_item is invalid. Received: ", tag));
        }
        // This is the last case. An index added to the lookup but given no case here skips the
        // switch and returns null, just like an unregistered id.
        case  LAYOUT_TRASHCAN: {
          if("layout/trashcan_0".equals(tag)) {
            return new TrashcanBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for trashcan is invalid. Received: ", tag));
        }
        case  LAYOUT_VIEWAGREEMENTCHECKBOX: {
          if("layout/view_agreement_checkbox_0".equals(tag)) {
            return new ViewAgreementCheckboxBinding(component, view);
          }
          throw new IllegalArgumentException(Messages.concat("The tag for view_agreement_checkbox is invalid. Received: ", tag));
        }
      }
    }
    // Reached when the lookup yields 0 or when an index has no case. No exception is thrown on
    // this path, so null means this mapper does not handle the layout.
    return null;
  }

  // No layout here binds multiple root views; only the tag of the first view is checked.
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty array has no first view to read a tag from. Returning null before touching the
    // lookup avoids an out-of-bounds read on views[0].
    if(views.length == 0) {
      return null;
    }
    // Uses the same translation as the single-view overload: an unknown id gives 0 and skips the
    // tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; the remaining views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // Throws for a registered layout whose first view is untagged, even though no binding
        // would be returned anyway. This keeps the missing-tag rule the same as in the single-view
        // method.
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so this overload never produces a binding object.
    return null;
  }

  /**
   * The indices 1 through 37 serve only as private switch labels. They must stay positive, because
   * 0 is the lookup's value for an absent key. They must also stay distinct, because two equal
   * values would be a duplicate case label and fail to compile.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_AGREEMENTACCEPTREGULAR = 2;

  private static final int LAYOUT_FRAGMENTALARMTUTORIAL = 3;

  private static final int LAYOUT_FRAGMENTAUTOMATICGLUCOSETUTORIAL = 4;

  private static final int LAYOUT_FRAGMENTCONTACTNOVOPENSUPPORT = 5;

  private static final int LAYOUT_FRAGMENTINSTRUCTIONSFORUSE = 6;

  private static final int LAYOUT_FRAGMENTINSULINPENCOLORSELECTION = 7;

  private static final int LAYOUT_FRAGMENTINSULINPENSCAN = 8;

  private static final int LAYOUT_FRAGMENTINSULINPENSCANHELP = 9;

  private static final int LAYOUT_FRAGMENTINSULINPENSCANRESULT = 10;

  private static final int LAYOUT_FRAGMENTINSULINPENSELECTION = 11;

  private static final int LAYOUT_FRAGMENTINSULINPENSETTINGSCOLOR = 12;

  private static final int LAYOUT_FRAGMENTINSULINPENSETTINGSINSULIN = 13;

  private static final int LAYOUT_FRAGMENTINSULINPENSETTINGSNAME = 14;

  private static final int LAYOUT_FRAGMENTINSULINPENSETUPCOMPLETE = 15;

  private static final int LAYOUT_FRAGMENTINSULINSELECTION = 16;

  private static final int LAYOUT_FRAGMENTSTREAMINGINFORMATION = 17;

  private static final int LAYOUT_IPAGREEMENTACCEPT = 18;

  private static final int LAYOUT_LAYOUTNOVOPENBOTTOMSHEETSCAN = 19;

  private static final int LAYOUT_LISTITEMINSULINBRANDSELECTION = 20;

  private static final int LAYOUT_LISTITEMINSULINPEN = 21;

  private static final int LAYOUT_LISTITEMINSULINPENCOLORSELECTION = 22;

  private static final int LAYOUT_LISTITEMINSULINPENSELECTION = 23;

  private static final int LAYOUT_LISTITEMINSULINSELECTION = 24;

  private static final int LAYOUT_LISTITEMNOVOPENBOTTOMSHEETSCAN = 25;

  private static final int LAYOUT_LOGBOOKLISTITEM = 26;

  private static final int LAYOUT_LOGBOOKTZCHANGEITEM = 27;

  private static final int LAYOUT_REMINDERLISTALARM = 28;

  private static final int LAYOUT_REMINDERLISTHEADER = 29;

  private static final int LAYOUT_REMINDERLISTTIMER = 30;

  private static final int LAYOUT_ROWALARMSETTINGSLISTITEM = 31;

  private static final int LAYOUT_ROWEVENTLOG = 32;

  private static final int LAYOUT_SETTINGSLISTITEM = 33;

  private static final int LAYOUT_SETUPSOUNDLISTITEM = 34;

  private static final int LAYOUT_TIMEZONECHANGEITEM = 35;

  private static final int LAYOUT_TRASHCAN = 36;

  /**
   * 37 is both the highest index and the number of registered layouts, and it equals the initial
   * capacity given to the lookup.
   */
  private static final int LAYOUT_VIEWAGREEMENTCHECKBOX = 37;

  // Maps layout resource ids to the internal indices used by the switch above.
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(37);

  static {
    // Runs once when the class is initialized. Static initializers run in textual order, so the
    // lookup field declared above is already assigned when these puts run. The LAYOUT_ constants
    // are compile-time constants, so their own position in the file does not matter.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    // Keys are R.layout ids from the resource class. If two names ever resolved to the same id,
    // the later put would replace the earlier index, and the first layout could no longer be
    // reached.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.agreement_accept_regular, LAYOUT_AGREEMENTACCEPTREGULAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_alarm_tutorial, LAYOUT_FRAGMENTALARMTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_automatic_glucose_tutorial, LAYOUT_FRAGMENTAUTOMATICGLUCOSETUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_novopen_support, LAYOUT_FRAGMENTCONTACTNOVOPENSUPPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_instructions_for_use, LAYOUT_FRAGMENTINSTRUCTIONSFORUSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_color_selection, LAYOUT_FRAGMENTINSULINPENCOLORSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_scan, LAYOUT_FRAGMENTINSULINPENSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_scan_help, LAYOUT_FRAGMENTINSULINPENSCANHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_scan_result, LAYOUT_FRAGMENTINSULINPENSCANRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_selection, LAYOUT_FRAGMENTINSULINPENSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_settings_color, LAYOUT_FRAGMENTINSULINPENSETTINGSCOLOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_settings_insulin, LAYOUT_FRAGMENTINSULINPENSETTINGSINSULIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_settings_name, LAYOUT_FRAGMENTINSULINPENSETTINGSNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_pen_setup_complete, LAYOUT_FRAGMENTINSULINPENSETUPCOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_insulin_selection, LAYOUT_FRAGMENTINSULINSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_streaming_information, LAYOUT_FRAGMENTSTREAMINGINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ip_agreement_accept, LAYOUT_IPAGREEMENTACCEPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_novopen_bottomsheet_scan, LAYOUT_LAYOUTNOVOPENBOTTOMSHEETSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_insulin_brand_selection, LAYOUT_LISTITEMINSULINBRANDSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_insulin_pen, LAYOUT_LISTITEMINSULINPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_insulin_pen_color_selection, LAYOUT_LISTITEMINSULINPENCOLORSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_insulin_pen_selection, LAYOUT_LISTITEMINSULINPENSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_insulin_selection, LAYOUT_LISTITEMINSULINSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_novopen_bottomsheet_scan, LAYOUT_LISTITEMNOVOPENBOTTOMSHEETSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.logbook_list_item, LAYOUT_LOGBOOKLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.logbook_tzchange_item, LAYOUT_LOGBOOKTZCHANGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reminder_list_alarm, LAYOUT_REMINDERLISTALARM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reminder_list_header, LAYOUT_REMINDERLISTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reminder_list_timer, LAYOUT_REMINDERLISTTIMER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_alarm_settings_list_item, LAYOUT_ROWALARMSETTINGSLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_event_log, LAYOUT_ROWEVENTLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_list_item, LAYOUT_SETTINGSLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setup_sound_list_item, LAYOUT_SETUPSOUNDLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.timezone_change_item, LAYOUT_TIMEZONECHANGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trashcan, LAYOUT_TRASHCAN);
    // After this last put the lookup holds 37 entries, which fills the capacity chosen at
    // construction. Each key here needs a case in the switch, or getDataBinder returns null for
    // it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_agreement_checkbox, LAYOUT_VIEWAGREEMENTCHECKBOX);
  }
}
