/*
 * Collects the app's preference writers, consent logging, permission and settings navigation,
 * notification-channel setup and a group of reflection and type helpers in one companion object.
 * The class itself only adapts a service provider and a short reader to three small interfaces.
 * Most setters get an editor from PreferenceEditors, put one key and call apply, which writes
 * asynchronously; the flag passed to getEditor is true only for the user-token keys, and a null
 * editor silently skips the write. Consent setters persist the value first and then emit an
 * analytics event through the tracker when one is given. Channel factories either append to a
 * caller's list or just return the channel, so bulk creation and single recreation share one
 * definition.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.facebook.stetho.R as StethoR
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.nfc.results.PenScanResults
import com.torvodor.app.core.App
import com.torvodor.app.insulinpens.models.InsulinBrand
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.PenInfo
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.ui.help.DoNotDisturbTutorialActivity

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.security.interfaces.ECPublicKey

import org.json.JSONObject

import androidx.appcompat.app.AppCompatActivity as CompatActivity
import androidx.core.content.ContextCompat
import androidx.core.app.ActivityCompat as PermissionCompat
import androidx.core.graphics.drawable.DrawableCompat as DrawableTinting
import androidx.lifecycle.ViewModelStoreOwner as ViewModelOwner
import java.io.BufferedInputStream as BufferedByteSource
import java.io.DataInput as ShortSource
import java.io.InputStream as ByteSource
import kotlin.Lazy as LazyValue
import kotlin.ranges.IntRange as IntRangeRef
import unnamed.ConsentState as AcceptanceStatus
import unnamed.ConsentState
import unnamed.ConsentTracker
import unnamed.FeatureFlag
import unnamed.ConsentTracker as AnalyticsLogger
import unnamed.FeatureFlag as FeatureToggle

/**
 * Suppresses the new-API lint check for the whole class, so platform calls such as
 * NotificationChannel construction here carry no version check of their own; the instance itself
 * only implements the three interface methods, and everything else lives in the companion.
 */
@SuppressLint("NewApi")
class AppPreferences : ValueSupplier, ValueConverter, ValueFactory {
	/**
	 * No-argument constructor used by sharedInstance and defaultInstance; it does no work.
	 */
	constructor()

	/**
	 * Runs EcPoints.checkPointOnCurve on the key's public point against its curve parameters;
	 * nothing from the key is stored, so afterwards the instance behaves the same as one built
	 * with the empty constructor.
	 */
	constructor(key: ECPublicKey) {
		EcPoints.checkPointOnCurve(key.w, key.params.curve)
	}

	/**
	 * Asks the registry's shared provider for a new object on every call; nothing is cached here,
	 * so two calls give whatever two newInstance calls return.
	 */
	override fun get(): Any? = ServiceRegistry.shared.provider().newInstance()

	/**
	 * Expects value to be a java.io.DataInput and reads exactly one signed 16-bit value from it,
	 * returned boxed as a Short; any other type, or null, fails the cast, and running out of input
	 * surfaces as the reader's EOFException.
	 */
	override fun convert(value: Any?): Any? {
		return (value as ShortSource).readShort()
	}

	companion object {
		/** The app's preferences (secure: the encrypted ones); null without a context. */
		fun open(context: Context?, secure: Boolean): android.content.SharedPreferences? = PreferenceEditors.getPreferences(context, secure)

		/**
		 * Frame and list built by initWebViewSafely on its first successful run and reused
		 * afterwards, so the 32 child views are created only once per process.
		 */
		var accessibilityHost: AccessibilityHost? = null
		/**
		 * Latch set on any Throwable from initWebViewSafely; once true, every later call returns
		 * at once, and nothing in this class resets it.
		 */
		var accessibilityFailed: Boolean = false
		/**
		 * Shared by every channel factory below. In the platform's pattern format it waits 0 ms,
		 * vibrates 400 ms, pauses 200 ms and vibrates 400 ms again. Because it is a plain array,
		 * writing into it would change every channel built afterwards.
		 */
		val vibrationPattern = longArrayOf(0, 400, 200, 400)

		/**
		 * Attribute ID arrays laid out like generated styleable arrays: when an array is passed to
		 * obtainStyledAttributes, the position of each ID is the index at which the TypedArray
		 * returns its value. Entries therefore must not be reordered or removed without updating
		 * whatever reads those indices. The IDs mix the app's R with the library R imported as
		 * StethoR.
		 */
		val swipeLayoutAttrs = intArrayOf(
			R.attr.bottomEdgeSwipeOffset, R.attr.clickToClose, R.attr.drag_edge,
			R.attr.leftEdgeSwipeOffset, R.attr.rightEdgeSwipeOffset, R.attr.show_mode,
			R.attr.topEdgeSwipeOffset
		)
		/**
		 * The same attribute can appear here and in toolbarAttrs (the contentInset ones, logo,
		 * title, subtitle) because each array is indexed on its own.
		 */
		val actionBarAttrs = intArrayOf(
			StethoR.attr.background, StethoR.attr.backgroundSplit, StethoR.attr.backgroundStacked,
			StethoR.attr.contentInsetEnd, R.attr.contentInsetEndWithActions, StethoR.attr.contentInsetLeft,
			StethoR.attr.contentInsetRight, StethoR.attr.contentInsetStart, R.attr.contentInsetStartWithNavigation,
			StethoR.attr.customNavigationLayout, StethoR.attr.displayOptions, StethoR.attr.divider,
			StethoR.attr.elevation, StethoR.attr.height, StethoR.attr.hideOnContentScroll,
			StethoR.attr.homeAsUpIndicator, StethoR.attr.homeLayout, StethoR.attr.icon,
			StethoR.attr.indeterminateProgressStyle, StethoR.attr.itemPadding, StethoR.attr.logo,
			StethoR.attr.navigationMode, StethoR.attr.popupTheme, StethoR.attr.progressBarPadding,
			StethoR.attr.progressBarStyle, StethoR.attr.subtitle, StethoR.attr.subtitleTextStyle,
			StethoR.attr.title, StethoR.attr.titleTextStyle
		)
		val actionBarLayoutAttrs = intArrayOf(android.R.attr.layout_gravity)
		val actionMenuItemViewAttrs = intArrayOf(android.R.attr.minWidth)
		val actionModeAttrs = intArrayOf(
			StethoR.attr.background, StethoR.attr.backgroundSplit, StethoR.attr.closeItemLayout,
			StethoR.attr.height, StethoR.attr.subtitleTextStyle, StethoR.attr.titleTextStyle
		)
		val activityChooserViewAttrs = intArrayOf(
			StethoR.attr.expandActivityOverflowButtonDrawable, StethoR.attr.initialActivityCount
		)
		val alertDialogAttrs = intArrayOf(
			android.R.attr.layout, R.attr.buttonIconDimen, StethoR.attr.buttonPanelSideLayout,
			StethoR.attr.listItemLayout, StethoR.attr.listLayout, StethoR.attr.multiChoiceItemLayout,
			R.attr.showTitle, StethoR.attr.singleChoiceItemLayout
		)
		val appCompatImageViewAttrs = intArrayOf(
			android.R.attr.src, R.attr.srcCompat, R.attr.tint, R.attr.tintMode
		)
		val appCompatSeekBarAttrs = intArrayOf(
			android.R.attr.thumb, R.attr.tickMark, R.attr.tickMarkTint, R.attr.tickMarkTintMode
		)
		val appCompatTextHelperAttrs = intArrayOf(
			android.R.attr.textAppearance, android.R.attr.drawableTop, android.R.attr.drawableBottom,
			android.R.attr.drawableLeft, android.R.attr.drawableRight, android.R.attr.drawableStart,
			android.R.attr.drawableEnd
		)
		val appCompatTextViewAttrs = intArrayOf(
			android.R.attr.textAppearance, R.attr.autoSizeMaxTextSize, R.attr.autoSizeMinTextSize,
			R.attr.autoSizePresetSizes, R.attr.autoSizeStepGranularity, R.attr.autoSizeTextType,
			R.attr.drawableBottomCompat, R.attr.drawableEndCompat, R.attr.drawableLeftCompat,
			R.attr.drawableRightCompat, R.attr.drawableStartCompat, R.attr.drawableTint,
			R.attr.drawableTintMode, R.attr.drawableTopCompat, R.attr.firstBaselineToTopHeight,
			R.attr.fontFamily, R.attr.fontVariationSettings, R.attr.lastBaselineToBottomHeight,
			R.attr.lineHeight, StethoR.attr.textAllCaps, R.attr.textLocale
		)
		/**
		 * Two platform window attributes lead the list, so the library attributes start at index
		 * 2; actionBarDivider, for example, is read at index 2.
		 */
		val appCompatThemeAttrs = intArrayOf(
			android.R.attr.windowIsFloating, android.R.attr.windowAnimationStyle,
			StethoR.attr.actionBarDivider, StethoR.attr.actionBarItemBackground,
			StethoR.attr.actionBarPopupTheme, StethoR.attr.actionBarSize,
			StethoR.attr.actionBarSplitStyle, StethoR.attr.actionBarStyle,
			StethoR.attr.actionBarTabBarStyle, StethoR.attr.actionBarTabStyle,
			StethoR.attr.actionBarTabTextStyle, StethoR.attr.actionBarTheme,
			StethoR.attr.actionBarWidgetTheme, StethoR.attr.actionButtonStyle,
			StethoR.attr.actionDropDownStyle, StethoR.attr.actionMenuTextAppearance,
			StethoR.attr.actionMenuTextColor, StethoR.attr.actionModeBackground,
			StethoR.attr.actionModeCloseButtonStyle, R.attr.actionModeCloseContentDescription,
			StethoR.attr.actionModeCloseDrawable, StethoR.attr.actionModeCopyDrawable,
			StethoR.attr.actionModeCutDrawable, StethoR.attr.actionModeFindDrawable,
			StethoR.attr.actionModePasteDrawable, StethoR.attr.actionModePopupWindowStyle,
			StethoR.attr.actionModeSelectAllDrawable, StethoR.attr.actionModeShareDrawable,
			StethoR.attr.actionModeSplitBackground, StethoR.attr.actionModeStyle,
			R.attr.actionModeTheme, StethoR.attr.actionModeWebSearchDrawable,
			StethoR.attr.actionOverflowButtonStyle, StethoR.attr.actionOverflowMenuStyle,
			StethoR.attr.activityChooserViewStyle, StethoR.attr.alertDialogButtonGroupStyle,
			StethoR.attr.alertDialogCenterButtons, StethoR.attr.alertDialogStyle,
			StethoR.attr.alertDialogTheme, StethoR.attr.autoCompleteTextViewStyle,
			StethoR.attr.borderlessButtonStyle, StethoR.attr.buttonBarButtonStyle,
			StethoR.attr.buttonBarNegativeButtonStyle, StethoR.attr.buttonBarNeutralButtonStyle,
			StethoR.attr.buttonBarPositiveButtonStyle, StethoR.attr.buttonBarStyle,
			StethoR.attr.buttonStyle, StethoR.attr.buttonStyleSmall,
			StethoR.attr.checkboxStyle, StethoR.attr.checkedTextViewStyle,
			StethoR.attr.colorAccent, R.attr.colorBackgroundFloating,
			StethoR.attr.colorButtonNormal, StethoR.attr.colorControlActivated,
			StethoR.attr.colorControlHighlight, StethoR.attr.colorControlNormal,
			R.attr.colorError, StethoR.attr.colorPrimary,
			StethoR.attr.colorPrimaryDark, StethoR.attr.colorSwitchThumbNormal,
			StethoR.attr.controlBackground, R.attr.dialogCornerRadius,
			StethoR.attr.dialogPreferredPadding, StethoR.attr.dialogTheme,
			StethoR.attr.dividerHorizontal, StethoR.attr.dividerVertical,
			StethoR.attr.dropDownListViewStyle, StethoR.attr.dropdownListPreferredItemHeight,
			StethoR.attr.editTextBackground, StethoR.attr.editTextColor,
			StethoR.attr.editTextStyle, StethoR.attr.homeAsUpIndicator,
			R.attr.imageButtonStyle, StethoR.attr.listChoiceBackgroundIndicator,
			R.attr.listChoiceIndicatorMultipleAnimated, R.attr.listChoiceIndicatorSingleAnimated,
			StethoR.attr.listDividerAlertDialog, R.attr.listMenuViewStyle,
			StethoR.attr.listPopupWindowStyle, StethoR.attr.listPreferredItemHeight,
			StethoR.attr.listPreferredItemHeightLarge, StethoR.attr.listPreferredItemHeightSmall,
			R.attr.listPreferredItemPaddingEnd, StethoR.attr.listPreferredItemPaddingLeft,
			StethoR.attr.listPreferredItemPaddingRight, R.attr.listPreferredItemPaddingStart,
			StethoR.attr.panelBackground, StethoR.attr.panelMenuListTheme,
			StethoR.attr.panelMenuListWidth, StethoR.attr.popupMenuStyle,
			StethoR.attr.popupWindowStyle, StethoR.attr.radioButtonStyle,
			StethoR.attr.ratingBarStyle, R.attr.ratingBarStyleIndicator,
			R.attr.ratingBarStyleSmall, StethoR.attr.searchViewStyle,
			R.attr.seekBarStyle, StethoR.attr.selectableItemBackground,
			StethoR.attr.selectableItemBackgroundBorderless, StethoR.attr.spinnerDropDownItemStyle,
			StethoR.attr.spinnerStyle, StethoR.attr.switchStyle,
			StethoR.attr.textAppearanceLargePopupMenu, StethoR.attr.textAppearanceListItem,
			R.attr.textAppearanceListItemSecondary, StethoR.attr.textAppearanceListItemSmall,
			R.attr.textAppearancePopupMenuHeader, StethoR.attr.textAppearanceSearchResultSubtitle,
			StethoR.attr.textAppearanceSearchResultTitle, StethoR.attr.textAppearanceSmallPopupMenu,
			StethoR.attr.textColorAlertDialogListItem, StethoR.attr.textColorSearchUrl,
			StethoR.attr.toolbarNavigationButtonStyle, StethoR.attr.toolbarStyle,
			R.attr.tooltipForegroundColor, R.attr.tooltipFrameBackground,
			R.attr.viewInflaterClass, StethoR.attr.windowActionBar,
			StethoR.attr.windowActionBarOverlay, StethoR.attr.windowActionModeOverlay,
			StethoR.attr.windowFixedHeightMajor, StethoR.attr.windowFixedHeightMinor,
			StethoR.attr.windowFixedWidthMajor, StethoR.attr.windowFixedWidthMinor,
			StethoR.attr.windowMinWidthMajor, StethoR.attr.windowMinWidthMinor,
			StethoR.attr.windowNoTitle
		)
		val buttonBarLayoutAttrs = intArrayOf(R.attr.allowStacking)
		val compoundButtonAttrs = intArrayOf(
			android.R.attr.button, R.attr.buttonCompat, StethoR.attr.buttonTint, StethoR.attr.buttonTintMode
		)
		val linearLayoutCompatAttrs = intArrayOf(
			android.R.attr.gravity, android.R.attr.orientation, android.R.attr.baselineAligned,
			android.R.attr.baselineAlignedChildIndex, android.R.attr.weightSum, StethoR.attr.divider,
			StethoR.attr.dividerPadding, StethoR.attr.measureWithLargestChild, StethoR.attr.showDividers
		)
		val listPopupWindowAttrs = intArrayOf(
			android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset
		)
		val menuGroupAttrs = intArrayOf(
			android.R.attr.enabled, android.R.attr.id, android.R.attr.visible,
			android.R.attr.menuCategory, android.R.attr.orderInCategory, android.R.attr.checkableBehavior
		)
		val menuItemAttrs = intArrayOf(
			android.R.attr.icon, android.R.attr.enabled, android.R.attr.id,
			android.R.attr.checked, android.R.attr.visible, android.R.attr.menuCategory,
			android.R.attr.orderInCategory, android.R.attr.title, android.R.attr.titleCondensed,
			android.R.attr.alphabeticShortcut, android.R.attr.numericShortcut, android.R.attr.checkable,
			android.R.attr.onClick, StethoR.attr.actionLayout, StethoR.attr.actionProviderClass,
			StethoR.attr.actionViewClass, R.attr.alphabeticModifiers, R.attr.contentDescription,
			R.attr.iconTint, R.attr.iconTintMode, R.attr.numericModifiers,
			StethoR.attr.showAsAction, R.attr.tooltipText
		)
		val menuViewAttrs = intArrayOf(
			android.R.attr.windowAnimationStyle, android.R.attr.itemTextAppearance,
			android.R.attr.horizontalDivider, android.R.attr.verticalDivider, android.R.attr.headerBackground,
			android.R.attr.itemBackground, android.R.attr.itemIconDisabledAlpha,
			StethoR.attr.preserveIconSpacing, R.attr.subMenuArrow
		)
		val popupWindowAttrs = intArrayOf(
			android.R.attr.popupBackground, android.R.attr.popupAnimationStyle, StethoR.attr.overlapAnchor
		)
		val recycleListViewAttrs = intArrayOf(R.attr.paddingBottomNoButtons, R.attr.paddingTopNoTitle)
		val searchViewAttrs = intArrayOf(
			android.R.attr.focusable, android.R.attr.maxWidth, android.R.attr.inputType,
			android.R.attr.imeOptions, StethoR.attr.closeIcon, StethoR.attr.commitIcon,
			StethoR.attr.defaultQueryHint, StethoR.attr.goIcon, StethoR.attr.iconifiedByDefault,
			StethoR.attr.layout, StethoR.attr.queryBackground, StethoR.attr.queryHint,
			StethoR.attr.searchHintIcon, StethoR.attr.searchIcon, StethoR.attr.submitBackground,
			StethoR.attr.suggestionRowLayout, StethoR.attr.voiceIcon
		)
		val spinnerAttrs = intArrayOf(
			android.R.attr.entries, android.R.attr.popupBackground, android.R.attr.prompt,
			android.R.attr.dropDownWidth, StethoR.attr.popupTheme
		)
		val switchCompatAttrs = intArrayOf(
			android.R.attr.textOn, android.R.attr.textOff, android.R.attr.thumb,
			StethoR.attr.showText, StethoR.attr.splitTrack, StethoR.attr.switchMinWidth,
			StethoR.attr.switchPadding, StethoR.attr.switchTextAppearance, StethoR.attr.thumbTextPadding,
			R.attr.thumbTint, R.attr.thumbTintMode, StethoR.attr.track,
			R.attr.trackTint, R.attr.trackTintMode
		)
		/**
		 * fontFamily appears twice: once from android.R at index 10 and once from the app's R at
		 * index 12, so both spellings can be read from the same TypedArray.
		 */
		val textAppearanceAttrs = intArrayOf(
			android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle,
			android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink,
			android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy,
			android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight,
			R.attr.fontFamily, R.attr.fontVariationSettings, StethoR.attr.textAllCaps,
			R.attr.textLocale
		)
		val toolbarAttrs = intArrayOf(
			android.R.attr.gravity, android.R.attr.minHeight, R.attr.buttonGravity,
			StethoR.attr.collapseContentDescription, StethoR.attr.collapseIcon, StethoR.attr.contentInsetEnd,
			R.attr.contentInsetEndWithActions, StethoR.attr.contentInsetLeft, StethoR.attr.contentInsetRight,
			StethoR.attr.contentInsetStart, R.attr.contentInsetStartWithNavigation, StethoR.attr.logo,
			StethoR.attr.logoDescription, StethoR.attr.maxButtonHeight, R.attr.menu,
			StethoR.attr.navigationContentDescription, StethoR.attr.navigationIcon, StethoR.attr.popupTheme,
			StethoR.attr.subtitle, StethoR.attr.subtitleTextAppearance, StethoR.attr.subtitleTextColor,
			StethoR.attr.title, R.attr.titleMargin, StethoR.attr.titleMarginBottom,
			StethoR.attr.titleMarginEnd, StethoR.attr.titleMarginStart, StethoR.attr.titleMarginTop,
			StethoR.attr.titleMargins, StethoR.attr.titleTextAppearance, StethoR.attr.titleTextColor
		)
		val viewAttrs = intArrayOf(
			android.R.attr.theme, android.R.attr.focusable, StethoR.attr.paddingEnd,
			StethoR.attr.paddingStart, StethoR.attr.theme
		)
		val viewBackgroundHelperAttrs = intArrayOf(
			android.R.attr.background, StethoR.attr.backgroundTint, StethoR.attr.backgroundTintMode
		)
		/**
		 * Three platform IDs only: id at 0, layout at 1, inflatedId at 2.
		 */
		val viewStubCompatAttrs = intArrayOf(android.R.attr.id, android.R.attr.layout, android.R.attr.inflatedId)

		/**
		 * Two separate instances from the empty constructor; they share nothing beyond the
		 * companion, so choosing one over the other changes only object identity.
		 */
		val sharedInstance = AppPreferences()
		val defaultInstance = AppPreferences()

		/**
		 * Writes to the non-secure store while the real token goes to the secure one. setUserToken
		 * passes an empty string here to clear the marker, and a null token removes the key, since
		 * the platform editor treats a null string value as a removal.
		 */
		fun setCorruptedUserToken(context: Context?, token: String?) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("KEY_USER_TOKEN_CORRUPTED", token)
				apply()
			}
		}

		/**
		 * Marks key as set by storing its own name as its value (App reads the corrupted-token
		 * slot this way).
		 */
		fun markKey(context: Context?, key: String) {
			// Any earlier value under key is replaced; when key is KEY_USER_TOKEN_CORRUPTED, a
			// later setCorruptedUserToken call overwrites this marker.
			PreferenceEditors.getEditor(context, false)?.apply {
				putString(key, key)
				apply()
			}
		}

		/**
		 * The steps run in a fixed order. The current token is read before anything is
		 * overwritten, so the previous-token slot receives the old value. Then App.userToken, the
		 * corrupted marker and finally the stored token are updated. Each write uses its own
		 * editor and apply, so the two stores change separately rather than as one transaction.
		 */
		fun setUserToken(context: Context?, token: String?) {
			// A cleared token becomes the previous one, which the sign-out report sends.
			val replaced = if (token == null) context?.let { TokenProvider.getCurrentUserToken(it) } else null
			// Runs only when clearing and a current token exists; a non-null token, or a null
			// context, leaves the previous slot as it was. Example: with T1 stored,
			// setUserToken(ctx, null) saves T1 as previous and removes KEY_USER_TOKEN.
			if (replaced != null) PreferenceEditors.getEditor(context, true)?.putString("KEY_USER_TOKEN_PREVIOUS", replaced)?.apply()
			App.userToken = token
			// Resets the corrupted marker to an empty string on every token change, whether the
			// token is being set or cleared.
			setCorruptedUserToken(context, "")
			PreferenceEditors.getEditor(context, true)?.apply {
				putString("KEY_USER_TOKEN", token)
				apply()
			}
		}

		/**
		 * Convenience overload: extra defaults to 0, so the stored JSON carries
		 * last_sas_exception_extra as 0.
		 */
		fun setLastSasException(context: Context?, exceptionType: SasExceptionType, timestamp: Long) {
			setLastSasException(context, exceptionType, timestamp, 0L)
		}

		/**
		 * Serialises the three values into one JSON string under last_sas_exception, replacing any
		 * earlier record, so only the latest exception is kept.
		 */
		fun setLastSasException(context: Context?, exceptionType: SasExceptionType, timestamp: Long, extra: Long) {
			Logger2.info("setLastSasException::timeToWait=$extra")
			// The type is stored by its ordinal, so reordering or inserting constants in
			// SasExceptionType changes how records that are already saved decode. Example: time
			// 1000, a type at ordinal 2 and extra 0 store those three numbers under the three
			// keys.
			val json = JSONObject()
				.put("last_sas_exception_time", timestamp)
				.put("last_sas_exception_type", exceptionType.ordinal)
				.put("last_sas_exception_extra", extra)
			PreferenceEditors.getEditor(context, false)?.apply {
				putString(
					"last_sas_exception",
					json.toString()
				)

				apply()
			}

		}

		/**
		 * Encodes with the serializer that the shared JsonSerializer module provides for
		 * InsulinType, so the stored text follows that serializer's format and must be decoded
		 * with the same one; a change to InsulinType's serialized shape affects values that are
		 * already saved.
		 */
		fun setDefaultInsulinType(context: Context?, insulinType: InsulinType?) {
			val jsonSerializer = JsonSerializer.instance
			val value = jsonSerializer.encode(
				SerializerLookup.serializerFor(jsonSerializer.settings.module, ClassRefs.typeOf(InsulinType::class.java)),
				insulinType
			)
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("default_insulin_type", value)
				apply()
			}

		}

		/**
		 * Uses the same scheme as setDefaultInsulinType under its own key; the two values are
		 * written by separate calls, and nothing here ties a brand to a type.
		 */
		fun setDefaultInsulinBrand(context: Context?, insulinBrand: InsulinBrand?) {
			val jsonSerializer = JsonSerializer.instance
			val value = jsonSerializer.encode(
				SerializerLookup.serializerFor(jsonSerializer.settings.module, ClassRefs.typeOf(InsulinBrand::class.java)),
				insulinBrand
			)
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("default_insulin_brand", value)
				apply()
			}

		}

		/**
		 * Stores a JSON snapshot of the whole PenInfo under selected_pen, so the saved copy does
		 * not follow later changes to the object.
		 */
		fun setSelectedPen(context: Context?, penInfo: PenInfo?) {
			val jsonSerializer = JsonSerializer.instance
			val value = jsonSerializer.encode(
				SerializerLookup.serializerFor(jsonSerializer.settings.module, ClassRefs.typeOf(PenInfo::class.java)),
				penInfo
			)
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("selected_pen", value)
				apply()
			}

		}

		/**
		 * Stores the latest pen scan as JSON in a single slot, replacing any earlier result; no
		 * history is kept.
		 */
		fun setPenScanResult(context: Context?, penScanResult: PenScanResults?) {
			val jsonSerializer = JsonSerializer.instance
			val value = jsonSerializer.encode(
				SerializerLookup.serializerFor(jsonSerializer.settings.module, ClassRefs.typeOf(PenScanResults::class.java)),
				penScanResult
			)
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("pen_scan_result", value)
				apply()
			}

		}

		/**
		 * Example: flow 1 stores 0 and flow 3 stores 2; flow 0 stores -1, since no range is
		 * checked.
		 */
		fun setEditFlow(context: Context?, flow: Int) {
			// stored as a zero-based index
			val newFlow = flow-1
			PreferenceEditors.getEditor(context, false)?.apply {
				putInt("edit_flow", newFlow)
				apply()
			}
		}


		/**
		 * Persists the choice first, then, when a tracker is given and it returns an event, logs
		 * consent_optin or consent_optout with this method's consent_type. A null tracker or a
		 * null event leaves only the stored flag.
		 */
		fun setDidUserAcceptNovo(context: Context?, value: Boolean, loggingPrivacyBridge: AnalyticsLogger?) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("did_user_accept_novo", value)
				apply()
			}
			val consentValue = if (value) "consent_optin" else "consent_optout"
			if (loggingPrivacyBridge != null) {
				val event = loggingPrivacyBridge.event(consentValue)
				if (event != null) {
					event.putParam("consent_type", "novopen")
					if ("novopen" == "rwe") {
						loggingPrivacyBridge.setUserProperty("consent_rwe", if (consentValue == "consent_optin") "true" else "false")
					}
					event.log()
				}
			}
		}


		/**
		 * Takes a BaseActivity but uses it only as a Context for the editor; otherwise it stores
		 * and logs like the previous method, with consent_type hipaa.
		 */
		fun setDidUserAcceptHipaa(context: BaseActivity?, value: Boolean, loggingPrivacyBridge: AnalyticsLogger?) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("did_user_accept_hipaa", value)
				apply()
			}
			val consentValue = if (value) "consent_optin" else "consent_optout"
			if (loggingPrivacyBridge != null) {
				val event = loggingPrivacyBridge.event(consentValue)
				if (event != null) {
					event.putParam("consent_type", "hipaa")
					if ("hipaa" == "rwe") {
						loggingPrivacyBridge.setUserProperty("consent_rwe", if (consentValue == "consent_optin") "true" else "false")
					}
					event.log()
				}
			}
		}

		/**
		 * Stores the status by its toString, so renaming constants changes the saved values. Only
		 * ACCEPTED and DECLINED produce an event; any other status is stored without logging.
		 */
		fun setHipaaAcceptanceStatus(context: Context?, status: AcceptanceStatus, loggingPrivacyBridge: AnalyticsLogger?) {
			val statusValue = status.toString()
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("hipaa_acceptance_status", statusValue)
				apply()
			}
			if (status == AcceptanceStatus.ACCEPTED || status == AcceptanceStatus.DECLINED) {
				val consentValue = if (status == AcceptanceStatus.ACCEPTED) "consent_optin" else "consent_optout"
				if (loggingPrivacyBridge != null) {
					val event = loggingPrivacyBridge.event(consentValue)
					if (event != null) {
						event.putParam("consent_type", "hipaa")
						if ("hipaa" == "rwe") {
							loggingPrivacyBridge.setUserProperty("consent_rwe", if (consentValue == "consent_optin") "true" else "false")
						}
						event.log()
					}
				}
			}
		}

		/**
		 * Unlike the HIPAA status, every status other than NOT_SET and EMPTY logs an event and
		 * sets the consent_rwe user property: ACCEPTED gives consent_optin and true, and any other
		 * such status gives consent_optout and false. NOT_SET and EMPTY instead set the property
		 * to (not set), overwriting any earlier true or false.
		 */
		fun setRweAcceptanceStatus(context: Context?, status: AcceptanceStatus, loggingPrivacyBridge: AnalyticsLogger?) {
			val statusValue = status.toString()
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("rwe_acceptance_status", statusValue)
				apply()
			}
			if (status != AcceptanceStatus.NOT_SET && status != AcceptanceStatus.EMPTY) {
				val consentValue = if (status == AcceptanceStatus.ACCEPTED) "consent_optin" else "consent_optout"
				if (loggingPrivacyBridge != null) {
					val event = loggingPrivacyBridge.event(consentValue)
					if (event != null) {
						event.putParam("consent_type", "rwe")
						if ("rwe" == "rwe") {
							loggingPrivacyBridge.setUserProperty("consent_rwe", if (consentValue == "consent_optin") "true" else "false")
						}
						event.log()
					}
				}
			} else if (loggingPrivacyBridge != null) {
				loggingPrivacyBridge.setUserProperty("consent_rwe", "(not set)")
			}
		}

		/** The base screen's names for setHipaaAcceptanceStatus and setRweAcceptanceStatus. */
		@JvmStatic
		fun applyConsentState(context: Context?, status: ConsentState, loggingPrivacyBridge: ConsentTracker?) =
			setHipaaAcceptanceStatus(context, status, loggingPrivacyBridge)

		/**
		 * Routes to the RWE setter, so the tracker also gets the consent_rwe user property
		 * described there.
		 */
		@JvmStatic
		fun syncConsentState(context: Context?, status: ConsentState, loggingPrivacyBridge: ConsentTracker?) =
			setRweAcceptanceStatus(context, status, loggingPrivacyBridge)

		/** The click handlers' names for setDidUserAcceptHipaa and setHasDisplayedSensorActivationBottomSheet. */
		@JvmStatic
		fun saveHipaaConsent(context: BaseActivity?, value: Boolean, loggingPrivacyBridge: ConsentTracker?) =
			setDidUserAcceptHipaa(context, value, loggingPrivacyBridge)

		/**
		 * Can only set the shown flag to true; clearing it is done by
		 * resetSensorActivationBottomSheet.
		 */
		@JvmStatic
		fun setActivationSheetDismissed(context: Context?) = setHasDisplayedSensorActivationBottomSheet(context)

		/** The agreement decline handler's names for setUserToken and setAgreementsPending. */
		@JvmStatic
		fun clearSession(context: Context?, token: String?) = setUserToken(context, token)

		@JvmStatic
		fun saveAgreementState(context: Context?, pending: Boolean) = setAgreementsPending(context, pending)

		/**
		 * Takes value before context, the reverse of the neighbouring setters, so callers must
		 * pass arguments in this order; the long is stored as given.
		 */
		fun setScanToBackfillPromptedForGapEnd(value: Long, context: Context?) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putLong("scan_to_backfill_prompted_for_gap_end", value)
				apply()
			}
		}

		fun setScanToBackfillShouldDisplay(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("scan_to_backfill_should_display", value)
				apply()
			}
		}

		/**
		 * A plain flag in the non-secure store, independent of the token slots kept in the secure
		 * store.
		 */
		fun setReportSignout(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("report_signout", value)
				apply()
			}
		}

		// Account state (areas 5 and 10)

		fun setLoggedIn(context: Context?, value: Boolean) {
			// The account flags below each write one independent key. Nothing here keeps them
			// consistent, so logged_in and signed_out, for example, can both be true until a
			// caller updates both.
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("logged_in", value)
				apply()
			}
		}

		fun setDataUploadEnabled(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("data_upload_enabled", value)
				apply()
			}
		}

		fun setNoAccount(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("no_account", value)
				apply()
			}
		}

		fun setAccountCreated(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("account_created", value)
				apply()
			}
		}

		fun setSignedOut(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("signed_out", value)
				apply()
			}
		}

		/** Stores the account id under key in the app's preferences. */
		fun setAccountId(accountId: String, key: String) {
			// Bypasses PreferenceEditors and writes through App.appPreferences; when that is null
			// the write is skipped without notice, and any existing value under key is replaced.
			App.appPreferences?.edit()?.putString(key, accountId)?.apply()
		}

		fun cancelAllNotifications(notificationManager: NotificationManager) {
			// Removes every notification the app has posted, whatever its tag or id, unlike
			// cancelStaleNotifications, which targets named tags.
			notificationManager.cancelAll()
		}

		fun setPendingNovoConsent(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("pending_novo_consent", value)
				apply()
			}
		}

		fun setDidUserViewPenTooltip(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("did_user_view_pen_tooltip", value)
				apply()
			}
		}

		fun setNeedSensorEndedNotificationOnHomeActivity(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("need_sensor_ended_notification_on_home_activity", value)
				apply()
			}
		}

		fun setNeedSensorTerminatedNotificationOnHomeActivity(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("need_sensor_terminated_notification_on_home_activity", value)
				apply()
			}
		}

		/**
		 * A null serial removes the key, as the platform editor treats a null string as a removal.
		 */
		fun setLastLateJoinSerial(context: Context?, serial: String?) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("last_late_join_serial", serial)
				apply()
			}
		}

		/**
		 * Stores a version string fixed in this method rather than one read from the installed
		 * package, so the stored value changes only when the literal is edited.
		 */
		fun setLastInstalledVersion(context: Context?) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putString("last_installed_version", "2.10.1")
				apply()
			}
		}

		/** Marks that the user's logbook data changed (a note saved or deleted). */
		@JvmStatic
		fun setDataChanged(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("data_changed", value)
				apply()
			}
		}

		fun setNoteEdited(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("is_note_edited", value)
				apply()
			}
		}

		/**
		 * The key contains a hyphen; readers must use exactly the same spelling.
		 */
		fun setInProgressLogin(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("in-progress_login", value)
				apply()
			}
		}

		/** Forgets that the activation sheet was shown, and for which sensor, so it can show again. */
		fun resetSensorActivationBottomSheet(context: Context?) {
			PreferenceEditors.getEditor(context, false)?.apply {
				remove("has_displayed_sensor_activation_bottom_sheet")
				remove("serial_number_to_display_sensor_activation_bottom_sheet")
				apply()
			}
		}

		/**
		 * Writes only the boolean; the serial-number key that the reset also clears is not set
		 * here.
		 */
		fun setHasDisplayedSensorActivationBottomSheet(context: Context?) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("has_displayed_sensor_activation_bottom_sheet", true)
				apply()
			}
		}

		fun setHasActivatedPen(context: Context?, hasActivatedPen: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("has_activated_pen", hasActivatedPen)
				apply()
			}
		}

		/** The page of a pen's settings last opened (2: the insulin). */
		fun setPenSettingsPage(context: Context?, page: Int) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putInt("pen_settings_page", page)
				apply()
			}
		}

		fun setDidLastVersionHadAlarmsEnabled(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("did_last_version_had_alarms_enabled", value)
				apply()
			}
		}

		/**
		 * The key ends in _once while the method name does not; readers must look up the key
		 * string, not derive it from the method name.
		 */
		fun setAlarmTutorialCompleted(context: Context?, value: Boolean) {
			PreferenceEditors.getEditor(context, false)?.apply {
				putBoolean("alarm_tutorial_completed_once", value)
				apply()
			}
		}

		/**
		 * Inline extension so that any value can be logged with a prefix; formatMessage builds
		 * prefix: value, so 5.logDebug("count") logs count: 5.
		 */
		inline fun <T> T.logDebug(prefix: String) = Logger2.debug(formatMessage(this, prefix))

		/**
		 * A null msg is interpolated as the text null, giving a line such as null: value.
		 */
		inline fun <T> T.logInfo(msg: String?) = Logger2.info(formatMessage(this, msg))

		/**
		 * Uses a string template, so the value's toString is called; a null value prints as null.
		 */
		fun <T> formatMessage(any: T, msg: String?): String = "$msg: $any"

		/**
		 * Builds a frame with 32 child views once and adds them for accessibility.
		 * Any failure disables further attempts.
		 */
		fun initWebViewSafely(context: Application) {
			if (accessibilityFailed) return
			try {
				var theHost: AccessibilityHost? = accessibilityHost
				// Builds the host only when none is cached; if building throws, the host stays
				// null and the latch stops any retry.
				if (theHost == null) {
					val view: ViewGroup = FrameLayout(context)
					repeat(32) {
						view.addView(View(context))
					}
					// The list starts empty, and it is the list that addChildrenForAccessibility
					// is given to fill.
					theHost = AccessibilityHost(view, ArrayList<View>())
					accessibilityHost = theHost
				}
				@Suppress("UNCHECKED_CAST")
				((theHost ?: throw NullPointerException()).view as ViewGroup).addChildrenForAccessibility(theHost.host as ArrayList<View>)
			} catch (t: Throwable) {
				accessibilityFailed = true
			}
		}

		/**
		 * Case-sensitive: only exact GET and HEAD count as safe, so get, POST or OPTIONS all
		 * return true.
		 */
		fun isUnsafeMethod(method: String): Boolean =
			method != "GET" && method != "HEAD"

		/**
		 * Returns false when the receiver is null or no PowerManager is available, so callers
		 * cannot tell those cases from an exempted app; true means the platform is still applying
		 * battery optimisation to this package.
		 */
		fun Activity?.isBatteryOptimized(): Boolean {
			val powerManager = this?.let {
				ContextCompat.getSystemService(
					this,
					PowerManager::class.java
				)
			}
			val packageName = this?.packageName
			return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)
		}

		fun Activity?.openDoNotDisturbTutorial() {
			val intent = Intent(this, DoNotDisturbTutorialActivity::class.java)
			// Logs the intent at debug level before starting the tutorial screen.
			Logger2.debug("StartingActivity: %s", intent)
			this?.startActivity(intent)
		}

		/** Whether the Do-Not-Disturb access step of the alarm setup was gone through. */
		fun setDndConfigured(context: Context, configured: Boolean) {
			// Needs a non-null Context by its type; the flag is written only if an editor is
			// available.
			PreferenceEditors.getEditor(context, false)?.putBoolean("dnd_configured", configured)?.apply()
		}

		/**
		 * Maps the menu title to a channel id by comparing it with the same string resources used
		 * as the alarm channel names below; when no title matches, no channel id extra is added.
		 * These ids must stay in step with the channel factories.
		 */
		fun openChannelSettings(activity: Activity, packageName: String, menuItemName: String){
			Intent().let {
				it.action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
				it.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
				if(menuItemName == activity.getString(R.string.alarm_low_glucose)){
					it.putExtra(Settings.EXTRA_CHANNEL_ID, "lowGlucoseAlarmChannelId")
				}
				if(menuItemName == activity.getString(R.string.alarm_high_glucose)){
					it.putExtra(Settings.EXTRA_CHANNEL_ID, "highGlucoseAlarmChannelId")
				}
				if(menuItemName == activity.getString(R.string.alarm_signal_loss)){
					it.putExtra(Settings.EXTRA_CHANNEL_ID, "signalLossAlarmChannelId")
				}
				if(menuItemName == activity.getString(R.string.alarm_serious_low_glucose)){
					it.putExtra(Settings.EXTRA_CHANNEL_ID, "fixedLowGlucoseAlarmChannelId")
				}
				Logger2.debug("StartingActvity: %s", it)
				activity.startActivity(it)
			}
		}


		/**
		 * Checks permissions with context but requests them and opens settings with activity. On
		 * API 33 and above, storage access counts as granted without any check.
		 */
		fun requestStoragePermissions(
			activity: CompatActivity,
			context: CompatActivity,
			packageName: String,
			menuItemName: String?
		) {
			var isPermissionGranted = false
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				isPermissionGranted = true
			} else {
				// Below API 33 both read and write must be granted to count as granted.
				isPermissionGranted =  ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				Logger2.warn("Read/Write Permissions Granted? $isPermissionGranted")
			}

			// menuItemName must be non-null on this path, because the settings call asserts it
			// with !!.
			if (isPermissionGranted) {
				NotificationSounds.onStorageAccessGranted(context)
				openChannelSettings(activity, packageName, menuItemName!!)
			} else {
				var requestPermissions = false
				// A request is made only when both permissions are denied; if exactly one is
				// granted, neither branch acts and the method returns without doing anything.
				if(Build.VERSION.SDK_INT< Build.VERSION_CODES.TIRAMISU){
					 requestPermissions =  ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
					 ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED

					Logger2.warn("Read/Write Permissions Denied? $requestPermissions")
				}
				if (requestPermissions) {
					PermissionCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
					PermissionCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					// Request code 13 is the one onStoragePermissionResult matches, so both must
					// change together.
					PermissionCompat.requestPermissions(
						activity,
						arrayOf(
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
						),
						13
					)
				}
			}
		}

		/**
		 * Looks only at the first grant result, which is the read permission in the request above,
		 * and opens channel settings whether or not it was granted; any other request code is
		 * ignored. For code 13, menuItemName must be non-null.
		 */
		fun onStoragePermissionResult(activity: Activity, requestCode: Int, grantResults: IntArray, packageName: String, menuItemName: String?) {
			when (requestCode) {
				13 -> {
					if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// Permission granted
						NotificationSounds.onStorageAccessGranted(activity)
					} else {
						Logger2.warn("Read/Write Permission Denied.")
					}
					openChannelSettings(activity, packageName, menuItemName!!)
				}
			}
		}

		/**
		 * Returns true once it has started either the system prompt or the settings redirect, so
		 * the caller should wait for a result. Returns false when the permission is already
		 * granted, the platform is below API 31, or activity is null.
		 */
		fun requestBluetoothConnect(activity: Activity?, requestCode: Int): Boolean{
			val packageName = activity?.packageName
			activity?.let {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (ContextCompat.checkSelfPermission(it.baseContext, Manifest.permission.BLUETOOTH_CONNECT)
						!= PackageManager.PERMISSION_GRANTED
					) {
						// After an earlier denial the rationale flag is true, and this path sends
						// the user to the app's details page instead of prompting again; the same
						// requestCode is reused for that activity result.
						if (activity.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
							Logger2.debug("Redirect to app settings, they have to find the right permission")
							activity.startActivityForResult(
								Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)),
								requestCode
							)
						} else {
							PermissionCompat.requestPermissions(activity, arrayOf(
							Manifest.permission.BLUETOOTH_CONNECT),
							requestCode)
							Logger2.debug("Requested OS permission")
						}
						return true
					}
				}
			} ?: run {
				Logger2.error("No activity to display dialog")
			}

			return false
		}

		/**
		 * Tints the given drawable in place and returns the same object. color is a color resource
		 * id resolved through the context; null leaves the drawable untouched.
		 */
		fun withTintedDrawable(drawable: Drawable, context: Context, color: Int?): Drawable =
			drawable.apply {
				color?.let {
					DrawableTinting.setTintList(
						this,
						ColorStateList.valueOf(ContextCompat.getColor(context, it))
					)
				}
			}

		/**
		 * Rasterises the drawable at exactly width by height pixels into an ARGB_8888 bitmap of
		 * four bytes per pixel, so 48 by 48 costs 9216 bytes. If either size is null, the original
		 * is returned unscaled. The drawable's bounds change as a side effect.
		 */
		fun resizeDrawable(drawable: Drawable, context: Context, width: Int?, height: Int?) : Drawable{
			return if(width != null && height != null){
				val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
				val canvas = Canvas(bitmap)

				//Define the boundaries of the Drawable in the coordinate system.
				drawable.setBounds(0, 0, canvas.width, canvas.height)

				//Draw the drawable on the canvas.
				drawable.draw(canvas)

				BitmapDrawable(context.resources, bitmap)
			}else{
				drawable
			}
		}

		/**
		 * Cancels by tag with id 0 each time, so only notifications posted with one of these tags
		 * and id 0 are removed; this list must be kept in step with the tags used when posting.
		 */
		fun NotificationManager.cancelStaleNotifications() {
			cancel("SensorActive", 0)
			cancel("SensorExpiring1Day", 0)
			cancel("SensorExpiring3Day", 0)
			cancel("SensorExpiring60Minutes", 0)
			cancel("SensorExpired", 0)
			cancel("SensorWarmup", 0)
			cancel("TimerExpiration", 0)
			cancel("AlarmExpiration", 0)
			cancel("DataUpload", 0)
			cancel("VrcFailure", 0)
			cancel("SendLogsFailed", 0)
			cancel("HighGlucose", 0)
			cancel("LowGlucose", 0)
			cancel("FixLowGlucose", 0)
			cancel("SignalLoss", 0)
			cancel("AlarmsUnavailable", 0)
		}

		/**
		 * The three base channels are always added; the low, high and signal-loss alarm channels
		 * are added only when the EnableAlarms flag is on, and the fixed-low one only when
		 * AlarmSettings also reports it enabled. All are registered in one call, after which a
		 * legacy alarmsChannelId channel, if present, is deleted. A null manager skips both steps.
		 */
		fun createNotificationChannels(context: Context, notificationManager: NotificationManager?) {
			val channels:ArrayList<NotificationChannel> = arrayListOf()

			createErrorsChannel(context, channels)
			createSensorStatusChannel(context, channels)
			createScheduledRemindersChannel(context, channels)

			if(App.featureFlags.isEnabled(FeatureToggle.EnableAlarms)){
				channels.addAll(
					listOf(
						lowGlucoseChannel(context),
						highGlucoseChannel(context),
						signalLossChannel(context)
					)
				)

				if(AlarmSettings.isFixedLowEnabled(context)){
					channels.add(fixedLowGlucoseChannel(context))
				}
			}

			notificationManager?.createNotificationChannels(channels)

			if(notificationManager?.getNotificationChannel("alarmsChannelId") != null) {
				notificationManager.deleteNotificationChannel("alarmsChannelId")
			}
		}

		/**
		 * Runs in two passes: first it deletes every registered channel whose id is not in the
		 * list, then it reads the channels again and creates each expected one that is missing.
		 * With a null manager both passes are skipped, since the missing check compares a null
		 * result with false. Alarm channel ids survive deletion even with alarms off, but they are
		 * recreated only when the flag is on.
		 */
		fun reconcileNotificationChannels(context: Context?, notificationManager: NotificationManager?) {
			// Must list the same ids as standardIds below: an id added only here would be deleted
			// and then recreated on every run, and one added only there would never be created.
			val expectedIds = listOf<String>(
				"errorsChannelId",
				"scheduledRemindersChannelId",
				"sensorStatusChannelId",
				"fixedLowGlucoseAlarmChannelId",
				"lowGlucoseAlarmChannelId",
				"highGlucoseAlarmChannelId",
				"signalLossAlarmChannelId"
			)

			//Delete outdated channels by checking the given notification manager and
			//comparing against a list of current channel IDs.
			notificationManager?.let {
				Logger2.debug("[Notif] Deleting outdated notification channels...")

				val standardIds = listOf<String>(
					"errorsChannelId",
					"scheduledRemindersChannelId",
					"sensorStatusChannelId",
					"fixedLowGlucoseAlarmChannelId",
					"lowGlucoseAlarmChannelId",
					"highGlucoseAlarmChannelId",
					"signalLossAlarmChannelId"

				)

				// Any channel registered under an id outside this list, by any code, is removed
				// here.
				for(channel in  it.notificationChannels){
					val id = channel.id
					if(id !in standardIds){
						Logger2.debug("[Notif] Channel $id seems to be outdated. Deleting it...")
						it.deleteNotificationChannel(id)
					}
				}
			}

			val actualIds = notificationManager?.notificationChannels?.map { it.id }

			Logger2.info("Expected Channel IDs: $expectedIds; Count = ${expectedIds.count()}")
			Logger2.info("Actual Channel IDs: $actualIds; Count = ${actualIds?.size}")

			for (expectedChannelId in expectedIds){
				Logger2.info("Current expected NC ID: $expectedChannelId")
				//If the actual doesn't have the ID of the current checked expected --> means it's doesn't
				//exist so we need to create it.
				if(actualIds?.contains(expectedChannelId) == false){
					Logger2.info("Doesn't exist, creating.")
					// Nothing is created when context is null, although the log line after this
					// block still reports a creation.
					context?.apply {
						val alarmsEnabled = App.featureFlags.isEnabled(FeatureToggle.EnableAlarms)
						Logger2.info("Notification Channel ID to create: $expectedChannelId")
						Logger2.info("Are alarms enabled? $alarmsEnabled")
						if(alarmsEnabled){
							Logger2.info("Potentially creating an alarms notification channel.")
							if(expectedChannelId == "lowGlucoseAlarmChannelId")
								notificationManager!!.createNotificationChannel(lowGlucoseChannel(this))
							if(expectedChannelId == "highGlucoseAlarmChannelId")
								notificationManager!!.createNotificationChannel(highGlucoseChannel(this))
							if(expectedChannelId == "signalLossAlarmChannelId")
								notificationManager!!.createNotificationChannel(signalLossChannel(this))

							// The fixed-low channel needs both the alarms flag and AlarmSettings;
							// the other alarm channels need only the flag.
							if(AlarmSettings.isFixedLowEnabled(this)){
								Logger2.info("Fixed Low is enabled.")
								if(expectedChannelId == "fixedLowGlucoseAlarmChannelId")
									notificationManager!!.createNotificationChannel(fixedLowGlucoseChannel(this))
							}
						}
						if(expectedChannelId == "errorsChannelId")
							// Passing null as the list makes the factory return the channel
							// without collecting it.
							notificationManager!!.createNotificationChannel(createErrorsChannel(this,null))
						if(expectedChannelId == "scheduledRemindersChannelId")
							notificationManager!!.createNotificationChannel(createScheduledRemindersChannel(this, null))
						if(expectedChannelId == "sensorStatusChannelId")
							notificationManager!!.createNotificationChannel(createSensorStatusChannel(this, null))
					}

					Logger2.info("Create NC with ID $expectedChannelId")
				}else{
					Logger2.info("NC exists, not creating again.")
				}

			}

		}

		/**
		 * The three base factories share one pattern: build the channel, append it to channels if
		 * a list is given, and always return it. All use high importance, lights in the platform's
		 * light red, no badge, the shared vibration and public lockscreen visibility.
		 */
		fun createErrorsChannel(
			context: Context,
			channels: ArrayList<NotificationChannel>?
		): NotificationChannel {
			val channelName =
				context.getString(R.string.android8_notification_setting3)
			val channel =
				NotificationChannel("errorsChannelId", channelName, NotificationManager.IMPORTANCE_HIGH)
			channel.enableLights(true)
			channel.setShowBadge(false)
			// The sound comes from NotificationSounds for this package and plays with the
			// notification-usage attributes.
			channel.setSound(
				NotificationSounds.errorSoundUri(context.getPackageName()),
				alarmAudioAttributes()
			)
			channel.vibrationPattern = vibrationPattern
			channel.lightColor = ContextCompat.getColor(context, android.R.color.holo_red_light)
			channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
			if (channels != null) {
				channels.add(channel)
			}
			return channel
		}

		fun createScheduledRemindersChannel(
			context: Context,
			channels: ArrayList<NotificationChannel>?
		): NotificationChannel {
			val channelName = context.getString(
				R.string.android8_notification_setting1
			)
			val channel =
				NotificationChannel(
					"scheduledRemindersChannelId",
					channelName,
					NotificationManager.IMPORTANCE_HIGH
				)
			channel.enableLights(true)
			channel.setShowBadge(false)
			val reminderSoundUri =
				Uri.parse(
					String.format(
						"android.resource://%s/%s",
						context.packageName,
						"raw/low_alarm_custom_tone"
					)
				)
			Logger2.info("Scheduled Reminder Sound URI: $reminderSoundUri")
			channel.setSound(reminderSoundUri, alarmAudioAttributes())
			channel.vibrationPattern = vibrationPattern
			channel.lightColor = ContextCompat.getColor(context, android.R.color.holo_red_light)
			channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
			if (channels != null) {
				channels.add(channel)
			}
			return channel
		}

		fun createSensorStatusChannel(
			context: Context,
			channels: ArrayList<NotificationChannel>?
		): NotificationChannel {
			val channelName = context.getString(
				R.string.android8_notification_setting2
			)
			val sensorStatusChannel =
				NotificationChannel("sensorStatusChannelId", channelName, NotificationManager.IMPORTANCE_HIGH)
			sensorStatusChannel.enableLights(true)
			sensorStatusChannel.setShowBadge(false)
			// Same URI scheme as the reminder channel, pointing at raw/error.
			val sensorStatusSoundUri =
				Uri.parse(
					String.format(
						"android.resource://%s/%s",
						context.packageName,
						"raw/error"
					)
				)
			Logger2.info("Sensor Status Sound URI: $sensorStatusSoundUri")
			sensorStatusChannel.setSound(
				sensorStatusSoundUri,
				alarmAudioAttributes()
			)
			sensorStatusChannel.vibrationPattern = vibrationPattern
			sensorStatusChannel.lightColor = ContextCompat.getColor(context, android.R.color.holo_red_light)
			sensorStatusChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
			if (channels != null) {
				channels.add(sensorStatusChannel)
			}
			return sensorStatusChannel
		}

		/**
		 * Holds the settings shared by the four alarm channels. Unlike the base channels, they
		 * request Do Not Disturb bypass and take their light colour from system resources rather
		 * than from the app context.
		 */
		fun configureAlarmChannel(
			channel: NotificationChannel,
			sound: Uri,
		) {
			channel.enableLights(true)
			channel.setShowBadge(false)
			channel.setSound(sound, alarmAudioAttributes())
			channel.setBypassDnd(true)
			channel.vibrationPattern = vibrationPattern
			channel.lightColor = Resources.getSystem().getColor(android.R.color.holo_red_light, null)
			channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
		}

		/**
		 * Named with the same string that openChannelSettings compares against, which is how the
		 * settings shortcut finds this channel.
		 */
		fun fixedLowGlucoseChannel(context: Context): NotificationChannel {
			val channel = NotificationChannel(
				"fixedLowGlucoseAlarmChannelId",
				context.getString(R.string.alarm_serious_low_glucose),
				NotificationManager.IMPORTANCE_HIGH
			)
			configureAlarmChannel(
				channel = channel,
				sound = NotificationSounds.fixedLowSoundUri(context.getPackageName()),
			)
			return channel
		}

		/**
		 * Same construction as the other alarm channels, with the high-glucose sound from
		 * NotificationSounds.
		 */
		fun highGlucoseChannel(context: Context): NotificationChannel {
			val channel = NotificationChannel(
				"highGlucoseAlarmChannelId",
				context.getString(R.string.alarm_high_glucose),
				NotificationManager.IMPORTANCE_HIGH
			)
			configureAlarmChannel(
				channel = channel,
				sound = NotificationSounds.highSoundUri(context.getPackageName()),
			)
			return channel
		}

		/**
		 * Same construction, with the low-glucose sound; its name string also matches the
		 * low-glucose shortcut in openChannelSettings.
		 */
		fun lowGlucoseChannel(context: Context): NotificationChannel {
			val channel = NotificationChannel(
				"lowGlucoseAlarmChannelId",
				context.getString(R.string.alarm_low_glucose),
				NotificationManager.IMPORTANCE_HIGH
			)
			configureAlarmChannel(
				channel = channel,
				sound = NotificationSounds.lowSoundUri(context.getPackageName()),
			)
			return channel
		}

		/**
		 * Same construction, with the signal-loss sound.
		 */
		fun signalLossChannel(context: Context): NotificationChannel {
			val channel = NotificationChannel(
				"signalLossAlarmChannelId",
				context.getString(R.string.alarm_signal_loss),
				NotificationManager.IMPORTANCE_HIGH
			)
			configureAlarmChannel(
				channel = channel,
				sound = NotificationSounds.signalLossSoundUri(context.getPackageName()),
			)
			return channel
		}

		/**
		 * Builds a new object on each call; every channel here, alarm or not, plays its sound with
		 * sonification content and notification usage.
		 */
		fun alarmAudioAttributes(): AudioAttributes {
			return AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.build()
		}

		/**
		 * Returns null when the manager finds no channel for channelId. Otherwise it gathers six
		 * checks into AlarmChannelAvailability in constructor order: turned on, has sound,
		 * visible, ringing, high importance, can bypass DND.
		 */
		fun isDeviceInRingingMode(notificationManager: NotificationManager, context: App, channelId: String?): AlarmChannelAvailability? {
			val audio =
				ContextCompat.getSystemService(context, AudioManager::class.java)

			Logger2.tag("Alarms-Availability").log("isDeviceInRingingMode -- audio.ringerMode = %s", audio?.getRingerMode())
			val ringerMode = audio?.getRingerMode()

			// Reduces to ringerMode being 2 or 1, the platform's normal and vibrate modes; silent
			// (0), or no AudioManager, gives false.
			val isDeviceInRingingMode =
				(ringerMode != null && ringerMode == 2) || (ringerMode == null || ringerMode != 0) && ringerMode != null && ringerMode == 1

			val channel = notificationManager.getNotificationChannel(channelId)

			return channel?.let {
				val importance = channel.importance
				val sound = channel.sound
				val visibility = channel.lockscreenVisibility
				// Importance NONE means the channel is switched off; hasImportance needs HIGH or
				// above; only VISIBILITY_SECRET counts as hidden on the lock screen.
				val channelTurnedOn = importance != NotificationManager.IMPORTANCE_NONE
				val hasImportance = importance >= NotificationManager.IMPORTANCE_HIGH
				val hasSound = sound != null
				val isVisible = visibility != Notification.VISIBILITY_SECRET
				val canOverrideDnD = channel.canBypassDnd()
				Logger2.info("Channel ID: $channelId, Override DND? ${channel.canBypassDnd()}, policy granted? ${notificationManager.isNotificationPolicyAccessGranted}")

				val availability = AlarmChannelAvailability(channelId, channelTurnedOn, hasSound, isVisible, isDeviceInRingingMode, hasImportance, canOverrideDnD)
				availability
			}

		}

		/**
		 * Linear scan that returns the first annotation whose class's qualified name equals
		 * fqName, wrapped; returns null when none matches, including for an empty array.
		 */
		fun Array<Annotation>.findAnnotation(fqName: QualifiedName): ReflectedAnnotation? {
			var annotation: Annotation? = null
			for (candidate in this) {
				if (ClassIds.classIdOf(candidate.annotationClass.java).asQualifiedName() == fqName) {
					annotation = candidate
					break
				}
			}
			return if (annotation != null) ReflectedAnnotation(annotation) else null
		}

		/**
		 * Null-safe lookup: a class that is not found gives null instead of a result object.
		 */
		fun BinaryClassFinder.findBinaryClass(classId: ClassIdentifier): BinaryClass? {
			val result = findClass(classId)
			return result?.binaryClass
		}

		/**
		 * Wraps every annotation in array order, with the list presized to the array length.
		 */
		fun Array<Annotation>.toReflectedAnnotations(): ArrayList<ReflectedAnnotation> {
			val list = ArrayList<ReflectedAnnotation>(size)
			for (annotation in this) {
				list.add(ReflectedAnnotation(annotation))
			}
			return list
		}

		/**
		 * Derives the receiver through ReflectionUtils from the property's stored bound receiver
		 * and its descriptor.
		 */
		fun ReflectProperty.Accessor.boundReceiver(): Any? {
			val property = property()
			return ReflectionUtils.computeBoundReceiver(property.boundReceiver, property.descriptor())
		}

		/**
		 * Only enhanced types carry an enhancement; every other type yields null.
		 */
		fun KotlinTypeRef.getEnhancement(): KotlinTypeRef? =
			if (this is EnhancedKotlinType) enhancement() else null

		/**
		 * Bounds check against lastIndex: for a list of 3, indices 0 to 2 pass while 3 and -1
		 * fail; a null list never passes.
		 */
		fun isValidIndex(index: Int, list: ArrayList<*>?): Boolean =
			list != null && index >= 0 && index <= list.lastIndex

		/**
		 * Copies origin's enhancement onto this type. If origin has none, wrapEnhancement(null)
		 * returns the unwrapped base, so an enhancement already on this type is dropped.
		 */
		fun UnwrappedKotlinType.inheritEnhancement(origin: KotlinTypeRef): UnwrappedKotlinType =
			wrapEnhancement(origin.getEnhancement())

		/** inheritEnhancement called with the type as first argument (TokenProvider). */
		@JvmName("inheritEnhancementOf")
		fun inheritEnhancement(type: UnwrappedKotlinType, origin: KotlinTypeRef): UnwrappedKotlinType =
			type.inheritEnhancement(origin)

		/**
		 * Never nests wrappers: an already enhanced type is first unwrapped to its origin. A null
		 * enhancement, or one equal to the type itself, returns the type unchanged. Otherwise
		 * simple and flexible types get their matching enhanced wrapper, and any other kind throws
		 * NoWhenBranchMatchedException.
		 */
		fun UnwrappedKotlinType.wrapEnhancement(enhancement: KotlinTypeRef?): UnwrappedKotlinType {
			if (this is EnhancedKotlinType) {
				return origin().wrapEnhancement(enhancement)
			}
			if (enhancement != null && enhancement != this) {
				val result: UnwrappedKotlinType = if (this is SimpleKotlinType) {
					EnhancedSimpleType(this, enhancement)
				} else if (this is FlexibleKotlinType) {
					EnhancedFlexibleType(this, enhancement)
				} else {
					throw NoWhenBranchMatchedException()
				}
				return result
			}
			return this
		}

		/**
		 * Keeps order while dropping nulls and the ListItem.Empty marker, so [A, null, Empty, B]
		 * becomes [A, B].
		 */
		fun filterNonEmptyItems(list: ArrayList<ListItem?>): ItemList<ListItem?> {
			val result = ItemList<ListItem?>()
			for (item in list) {
				if (item != null && item != ListItem.Empty) {
					result.add(item)
				}
			}
			return result
		}

		/**
		 * Reading value forces the lazy to initialise; a value that is not a ViewModelStoreOwner
		 * fails the cast with ClassCastException.
		 */
		fun ownerOf(lazyOwner: LazyValue<*>): ViewModelOwner = lazyOwner.value as ViewModelOwner

		/**
		 * LazyViewModel takes the factory producer before the extras producer, the reverse of this
		 * function's parameter order, so the arguments are swapped on the way through.
		 */
		fun <T> Fragment.viewModelLazy(
			viewModelClass: Class<T>,
			storeProducer: Producer<*>?,
			extrasProducer: Producer<*>?,
			factoryProducer: Producer<*>?
		): LazyViewModel<T> = LazyViewModel(viewModelClass, storeProducer, factoryProducer, extrasProducer)

		/**
		 * Returns existing when collection is empty, collection itself when existing is null, and
		 * otherwise a LinkedHashSet union that keeps first-seen order and drops duplicates. An
		 * existing LinkedHashSet is mutated and returned, so anyone sharing it sees the change;
		 * other collections are copied. Example: [1, 2] and [2, 3] give {1, 2, 3}.
		 */
		fun <T> mergeCollections(existing: Collection<T>?, collection: Collection<T>): Collection<T>? {
			if (collection.isEmpty()) {
				return existing
			}
			if (existing == null) {
				return collection
			}
			if (existing is LinkedHashSet<T>) {
				existing.addAll(collection)
				return existing
			}
			val merged = LinkedHashSet<T>(existing)
			merged.addAll(collection)
			return merged
		}

		/**
		 * Changes only the step size and keeps the direction, so a descending receiver gets the
		 * negated step. Example: first 10, last 1, step -1 with withStep(3) yields
		 * IntProgressionRef(10, 1, -3); a zero or negative argument throws
		 * IllegalArgumentException.
		 */
		fun IntProgressionRef.withStep(step: Int): IntProgressionRef {
			val isPositive = step > 0
			if (!isPositive) {
				throw IllegalArgumentException("Step must be positive, was: $step.")
			}
			return IntProgressionRef(first, last, if (this.step <= 0) -step else step)
		}

		/**
		 * Converts a half-open end to an inclusive one. An end of Int.MIN_VALUE would wrap when
		 * decremented, so it yields the empty range instead. Example: (0, 5) gives 0..4, and (3,
		 * 3) gives 3..2, which is empty.
		 */
		fun exclusiveRange(start: Int, end: Int): IntRangeRef {
			if (end <= Int.MIN_VALUE) {
				return IntRangeRef.EMPTY
			}
			return IntRangeRef(start, end - 1)
		}

		/**
		 * Always returns a new list, so changes to it do not reach the input.
		 */
		fun <T> copyToArrayList(list: List<T>): ArrayList<T> = ArrayList(list)

		/**
		 * Pairs the i-th type-parameter constructor of from with the default type of the i-th
		 * parameter of to; zip stops at the shorter list, so extra parameters on either side are
		 * left out of the map.
		 */
		fun createSubstitution(from: ClassifierWithTypeParameters, to: AbstractClassifierDescriptor): ConstructorMapSubstitution {
			from.declaredTypeParameters().size
			to.declaredTypeParameters().size
			val constructors = from.declaredTypeParameters().map { it.typeConstructor() }
			val projections = to.declaredTypeParameters().map { TypeProjections.projectionOf(it.defaultType()) }
			return ConstructorMapSubstitution(constructors.zip(projections).toMap(), false)
		}

		/**
		 * Wraps the stream with the default buffer size; closing the wrapper also closes this
		 * stream.
		 */
		fun ByteSource.buffered(): BufferedByteSource = BufferedByteSource(this)

		/**
		 * Chooses how reflection will invoke a property accessor. Local properties get a failing
		 * caller. Kotlin properties use the getter or setter method found from their metadata
		 * signature, falling back to an inline-class underlying getter or the backing field. Java
		 * fields and Java method properties map directly, and mapped Kotlin properties look up a
		 * method by JVM name and descriptor. Every case except the mapped one is wrapped by
		 * createValueClassAwareCaller.
		 */
		fun computeCaller(accessor: ReflectProperty.Accessor, isGetter: Boolean): MemberCaller {
			val result: MemberCaller
			if (DeclarationContainer.LOCAL_PROPERTY_PATTERN.matches(accessor.property().signature)) {
				result = FailingCaller.INSTANCE
			} else {
				val signature = SignatureMapper.mapPropertySignature(accessor.property().descriptor())
				val caller: MemberCaller
				if (signature is PropertySignature.KotlinProperty) {
					val proto = signature.signature
					var method: Method? = null
					// bit 4 marks a getter signature, bit 8 a setter signature
					val accessorProto: ProtoSignatures.Method? = if (isGetter) {
						if ((proto.bitField and 4) == 4) proto.getter else null
					} else if ((proto.bitField and 8) == 8) {
						proto.setter
					} else {
						null
					}
					// Without the matching accessor flag the method stays null, which sends
					// control to the inline-class or field fallback below.
					if (accessorProto != null) {
						method = accessor.property().container.findMethodBySignature(
							signature.nameResolver.getString(accessorProto.nameIndex),
							signature.nameResolver.getString(accessorProto.descIndex)
						)
					}
					// Only internal underlying properties of inline classes use the underlying
					// getter; anything else without a method needs a cached Java field or throws
					// ReflectionError.
					caller = if (method == null) {
						if (InlineClasses.isUnderlyingPropertyOfInlineClass(accessor.property().descriptor())
							&& accessor.property().descriptor().visibility() == Visibilities.INTERNAL
						) {
							val inlineClass = ReflectionUtils.toJavaClass(accessor.property().descriptor().containingDeclaration())
								?: throw ReflectionError("Underlying property of inline class ${accessor.property()} should have a field")
							val getter = ReflectionUtils.findUnderlyingGetter(inlineClass, accessor.property().descriptor())
							if (accessor.isBound()) UnderlyingPropertyCaller.Bound(accessor.boundReceiver(), getter)
							else UnderlyingPropertyCaller.Unbound(getter)
						} else {
							val field = accessor.property().javaFieldCache.get() as Field?
								?: throw ReflectionError("No accessors or field is found for property ${accessor.property()}")
							computeFieldCaller(accessor, isGetter, field)
						}
					} else if (!Modifier.isStatic(method.modifiers)) {
						if (accessor.isBound()) ReflectCaller.Method.BoundInstance(accessor.boundReceiver(), method)
						else ReflectCaller.Method.Instance(method)
					} else if (accessor.property().descriptor().annotations.hasAnnotation(JvmNames.JVM_STATIC)) {
						if (accessor.isBound()) ReflectCaller.Method.BoundJvmStatic(method)
						else ReflectCaller.Method.JvmStatic(method)
					} else {
						if (accessor.isBound()) ReflectCaller.Method.BoundStatic(accessor.boundReceiver(), method)
						else ReflectCaller.Method.Static(method)
					}
				} else if (signature is PropertySignature.JavaField) {
					caller = computeFieldCaller(accessor, isGetter, signature.field)
				} else if (signature is PropertySignature.JavaMethodProperty) {
					// The elvis binds to the setter branch only: a missing setter throws, while
					// the getter is used as given.
					val method = if (isGetter) signature.getterMethod else signature.setterMethod
						?: throw ReflectionError("No source found for setter of Java method property: ${signature.getterMethod}")
					caller = if (accessor.isBound()) ReflectCaller.Method.BoundInstance(accessor.boundReceiver(), method)
					else ReflectCaller.Method.Instance(method)
				} else if (signature is PropertySignature.MappedKotlinProperty) {
					// Same precedence: only a missing setter signature throws here.
					val functionSignature = if (isGetter) signature.getterSignature else signature.setterSignature
						?: throw ReflectionError("No setter found for property ${accessor.property()}")
					val container = accessor.property().container
					val jvmSignature = functionSignature.signature
					val method = container.findMethodBySignature(jvmSignature.name, jvmSignature.desc)
						?: throw ReflectionError("No accessor found for property ${accessor.property()}")
					Modifier.isStatic(method.modifiers)
					// Returns directly with instance callers, so this branch skips the value-class
					// wrapping applied at the end.
					return if (accessor.isBound()) ReflectCaller.Method.BoundInstance(accessor.boundReceiver(), method)
					else ReflectCaller.Method.Instance(method)
				} else {
					throw NoWhenBranchMatchedException()
				}
				result = ReflectionUtils.createValueClassAwareCaller(caller, accessor.accessorDescriptor(), false)
			}
			return result
		}

		/**
		 * Picks a field getter or setter. A property declared in a companion object uses instance
		 * access unless the outer class has kind 2 or 5 and the property was not moved from an
		 * interface companion. Only non-instance access to a static field uses static callers,
		 * with the JvmStatic ones when the property is annotated. Setters also receive the
		 * non-null flag.
		 */
		fun computeFieldCaller(accessor: ReflectProperty.Accessor, isGetter: Boolean, field: Field): ReflectCaller {
			val descriptor = accessor.property().descriptor()
			val containingDeclaration = descriptor.containingDeclaration()
			var usesInstanceAccess: Boolean
			if (DescriptorChecks.isCompanionObject(containingDeclaration)) {
				val outerDeclaration = containingDeclaration.containingDeclaration()
				val hasKindTwo = DescriptorChecks.hasClassKind(outerDeclaration, 2)
				usesInstanceAccess = true
				if ((hasKindTwo || DescriptorChecks.hasClassKind(outerDeclaration, 5))
					&& (descriptor !is DeserializedProperty || !JvmProtoFlags.isMovedFromInterfaceCompanion(descriptor.proto))
				) {
					usesInstanceAccess = false
				}
			} else {
				usesInstanceAccess = false
			}
			// Example: a static field outside a companion, without @JvmStatic, gives
			// FieldGetter.Static or FieldSetter.Static whether or not the accessor is bound.
			return if (!usesInstanceAccess && Modifier.isStatic(field.modifiers)) {
				if (accessor.property().descriptor().annotations.hasAnnotation(JvmNames.JVM_STATIC)) {
					if (isGetter) {
						if (accessor.isBound()) ReflectCaller.FieldGetter.BoundJvmStatic(field)
						else ReflectCaller.FieldGetter.JvmStatic(field)
					} else {
						if (accessor.isBound()) ReflectCaller.FieldSetter.BoundJvmStatic(field, isNotNullableType(accessor))
						else ReflectCaller.FieldSetter.JvmStatic(field, isNotNullableType(accessor))
					}
				} else if (isGetter) {
					ReflectCaller.FieldGetter.Static(field)
				} else {
					ReflectCaller.FieldSetter.Static(field, isNotNullableType(accessor))
				}
			} else if (isGetter) {
				if (accessor.isBound()) ReflectCaller.FieldGetter.BoundInstance(field, accessor.boundReceiver())
				else ReflectCaller.FieldGetter.Instance(field)
			} else {
				if (accessor.isBound()) ReflectCaller.FieldSetter.BoundInstance(field, isNotNullableType(accessor), accessor.boundReceiver())
				else ReflectCaller.FieldSetter.Instance(field, isNotNullableType(accessor))
			}
		}

		/**
		 * True when the property's declared type is not nullable; passed to every field setter
		 * caller.
		 */
		fun isNotNullableType(accessor: ReflectProperty.Accessor): Boolean =
			!TypeChecks.isNullableType(accessor.property().descriptor().type)

	}
}
