/*
 * Holds direct references to the views of the about screen's layout, each looked up once by id
 * when the binding is built, so callers read fields instead of calling findViewById. Both static
 * inflate methods go through DataBindingUtil with the activity_about layout. The first inflates
 * without a parent and without attaching; the second lets the caller choose both.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.freestylelibre.app.es.R;

/**
 * Binding of layout/activity_about.xml (the project's own binding class; see androidx.databinding in stubs/):
 * holds the views of the layout that its users read.
 */
public class ActivityAboutBinding extends ViewDataBinding {
    /**
     * Each field is final and set once in the constructor. findViewById returns null for an id the
     * inflated layout lacks, so any of these can be null.
     */
    public final Toolbar toolbarActionbar;
    public final ImageView logoImage;
    public final TextView appNameText;
    public final TextView partOfFamilyMessage;
    public final TextView versionText;
    public final TextView buildNumberText;
    public final TextView udiLabel;
    public final TextView udiText;
    public final TextView osVersionText;
    public final TextView deviceModelText;
    public final TextView countryText;
    public final TextView manufacturerAddressText;
    public final TextView skuText;
    public final ImageView ceMark;
    public final ImageView ecRepMark;
    public final TextView ecRepDetails;
    public final ImageView ukcaMark;
    public final TextView referenceNumberLabel;
    public final TextView referenceNumberText;
    public final TextView versionNumberLabel;
    public final TextView versionNumberText;
    public final ImageView manufactureDateIcon;
    public final TextView manufactureDateText;
    public final ImageView medicalDeviceIcon;
    public final TextView medicalDeviceLabel;
    public final ImageView chRepIcon;
    public final TextView chRepText;
    public final TextView trademarkText;
    /**
     * Found like the others. findViewById's generic result is cast to this project view type, so a
     * view of another type under that id throws ClassCastException here.
     */
    public final CountrySelectorView countrySelector;

    /**
     * The base constructor runs first, then the lookups run in field order. Each search covers
     * root and its descendants.
     */
    public ActivityAboutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.toolbarActionbar = root.findViewById(R.id.toolbar_actionbar);
        this.logoImage = root.findViewById(R.id.logo_image);
        this.appNameText = root.findViewById(R.id.app_name_text);
        this.partOfFamilyMessage = root.findViewById(R.id.part_of_family_message);
        this.versionText = root.findViewById(R.id.version_text);
        this.buildNumberText = root.findViewById(R.id.build_number_text);
        this.udiLabel = root.findViewById(R.id.udi_label);
        this.udiText = root.findViewById(R.id.udi_text);
        this.osVersionText = root.findViewById(R.id.os_version_text);
        this.deviceModelText = root.findViewById(R.id.device_model_text);
        this.countryText = root.findViewById(R.id.country_text);
        this.manufacturerAddressText = root.findViewById(R.id.manufacturer_address_text);
        this.skuText = root.findViewById(R.id.sku_text);
        this.ceMark = root.findViewById(R.id.ce_mark);
        this.ecRepMark = root.findViewById(R.id.ec_rep_mark);
        this.ecRepDetails = root.findViewById(R.id.ec_rep_details);
        this.ukcaMark = root.findViewById(R.id.ukca_mark);
        this.referenceNumberLabel = root.findViewById(R.id.reference_number_label);
        this.referenceNumberText = root.findViewById(R.id.reference_number_text);
        this.versionNumberLabel = root.findViewById(R.id.version_number_label);
        this.versionNumberText = root.findViewById(R.id.version_number_text);
        this.manufactureDateIcon = root.findViewById(R.id.manufacture_date_icon);
        this.manufactureDateText = root.findViewById(R.id.manufacture_date_text);
        this.medicalDeviceIcon = root.findViewById(R.id.medical_device_icon);
        this.medicalDeviceLabel = root.findViewById(R.id.medical_device_label);
        this.chRepIcon = root.findViewById(R.id.ch_rep_icon);
        this.chRepText = root.findViewById(R.id.ch_rep_text);
        this.trademarkText = root.findViewById(R.id.trademark_text);
        this.countrySelector = root.findViewById(R.id.country_selector);
    }

    /**
     * With a null parent, the XML root's layout params are not applied against a parent and the
     * root is not attached. The caller places it, for example with setContentView.
     */
    public static ActivityAboutBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_about, null, false);
    }

    /**
     * With attachToParent true, the root is added to parent at once. With false, parent only
     * supplies the layout params.
     */
    public static ActivityAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_about, parent, attachToParent);
    }
}
