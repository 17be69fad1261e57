/*
 * Registers, as plain strings, where this application's classes take injection, so the injector
 * can look up these points by name rather than finding them on its own. Each fill method gets a
 * collection from its caller and adds to it. The three map-filling methods share one layout:
 * annotation class name, then class name, then a set of strings naming fields, methods or
 * constructors. The last two methods fill flat sets: classes that hold injection points, and types
 * that can be bound. None of the methods reads anything but its argument and two FragmentUtil
 * flags, so they can run in any order.
 */
package cn.dorrolor.hf;

import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Annotation database for RoboGuice. It lists, per annotation type, the classes
 * of this application together with their injected fields, observer methods and
 * injectable constructors, plus the classes that can be bound.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

  /**
   * Fills the caller's outer map with three annotation blocks: Guice's Inject for injected
   * objects, then RoboGuice's InjectView and InjectResource. Each block adds one inner map from a
   * binary class name to the simple names of that class's annotated fields. The strings name
   * fields only and carry no types, so renaming a field in its class without changing the string
   * here leaves the entry pointing at a field that no longer exists.
   */
  @Override
  public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
    /** BEGIN ANNOTATION TYPE: com.google.inject.Inject **/
    {
      // This key must be the annotation's fully qualified name, spelled exactly. A key that
      // differs by a single character gets an inner map of its own, and that map sits apart from
      // the one filed under the real annotation name.
      String annotationClassName = "com.google.inject.Inject";
      // The outer map may already hold an inner map for this annotation, for instance one added by
      // another database that filled the same HashMap. Fetching it first lets this block add its
      // classes to that map rather than drop it.
      Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
      // Null means no one has registered this annotation yet. A new map is made and filed at once,
      // and the puts below then go into the map that the outer map holds.
      if ( mapClassWithInjectionNameToFieldSet == null ) {
        mapClassWithInjectionNameToFieldSet = new HashMap<>();
        // The inner map is stored by reference before any class is added. The later puts therefore
        // change the map already held in the outer map, and no second put is needed at the end of
        // the block.
        mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
      }
      {
        // Each class block makes its own HashSet. If two classes shared one set object, a later
        // add to it would change both entries.
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("sharedPreferenceUtils");
        // HashMap.put on a class key that is already present swaps in this new set and throws the
        // old one away; the two are not merged. A class that appears twice under the same
        // annotation keeps only the fields of its last block.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.ChooseCityActivity", fieldNameSet);
      }
      {
        // One field here and two in the BaseActionBarActivity block below share the name imm. That
        // does not clash, because the sets sit under different class keys.
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("imm");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.HelpAndFeedbackActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("request");
        fieldNameSet.add("loginManager");
        // Field names are listed per class as strings. If the same name, such as request, appears
        // in many classes, the strings are simply repeated and do not refer to one another.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchfaceReleaseActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("toastManager");
        fieldNameSet.add("appChannelManager");
        // UpdateManager holds injected fields of its own and is also itself built by injection: an
        // Inject constructor is registered for it further down and it appears in the bindable
        // classes. An injected UpdateManager thus brings its own request, toastManager and
        // appChannelManager along.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.utils.UpdateManager", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("appShareUtils");
        fieldNameSet.add("sharedPreferenceUtils");
        // Fragments are listed under their own binary names, just as activities are. The fragment
        // package prefix must stay in the key.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentMyWatchFace", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.UberConsoleActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("imm");
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchFaceValidateActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.DiySamplesActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("watchfaceSendManager");
        fieldNameSet.add("sharedPreferenceUtils");
        // WatchFaceDetailActivity also has an InjectView set further down and an Observes method
        // in the next method. Those entries sit in separate inner maps, so none of them overwrites
        // this one.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchFaceDetailActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("appShareUtils");
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentWatchFaceList", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("toastManager");
        fieldNameSet.add("imm");
        // Fields of BaseActionBarActivity are filed under the base class name and not under any
        // subclass. Whether a subclass inherits them is decided by the reader of this map.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.base.BaseActionBarActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("toastManager");
        // BaseFragment is listed with a single injected field, toastManager.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.base.BaseFragment", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("sharedPreferenceUtils");
        // Request has an injected field, sharedPreferenceUtils, and is itself injectable through a
        // Context constructor registered below. Anything injected with a Request therefore also
        // gets that SharedPreferenceUtils value placed in the Request.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.net.Request", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("toastManager");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.utils.AppShareUtils", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("watchfaceSendManager");
        fieldNameSet.add("appShareUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchfaceSearchActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("appShareUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.AboutUsActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("watchfaceSendManager");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.DesignerActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("imm");
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchfaceEditActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("sharedPreferenceUtils");
        // Oauth2Request has an injected request field. Request, in turn, has only
        // sharedPreferenceUtils injected, so building one Oauth2Request fills fields two levels
        // deep and goes no further.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.net.Oauth2Request", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vibrator");
        // Only the vibrator field is injected here. The other fields of LocationSelectActivity
        // that take injection are views, listed under InjectView.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.LocationSelectActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("schemaDispatcher");
        fieldNameSet.add("appShareUtils");
        fieldNameSet.add("sharedPreferenceUtils");
        // FragmentIndex lists five injected fields, schemaDispatcher among them. SchemaDispatcher
        // is itself filed below, with an injected context field and Observes methods.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentIndex", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("loginManager");
        fieldNameSet.add("appChannelManager");
        fieldNameSet.add("sharedPreferenceUtils");
        // SettingsActivity has five injected fields here and fifteen view fields under InjectView.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.SettingsActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("loginManager");
        fieldNameSet.add("appShareUtils");
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentDiyWatchFace", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("locationHelper");
        fieldNameSet.add("request");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("sharedPreferenceUtils");
        // UpdateWeatherService is in the service package, and services are listed in the same way
        // as activities. Its locationHelper field maps to LocationHelper, which is registered with
        // a Context constructor.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.service.UpdateWeatherService", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.utils.PhoneStateManager", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("phoneStateManager");
        fieldNameSet.add("sharedPreferenceUtils");
        // PhoneStateSynService injects phoneStateManager. PhoneStateManager is itself listed above
        // with an injected sharedPreferenceUtils field, so the chain goes two levels deep.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.service.PhoneStateSynService", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("downloadManager");
        fieldNameSet.add("request");
        fieldNameSet.add("toastManager");
        fieldNameSet.add("sharedPreferenceUtils");
        // AppChannelManager has injected fields here, an Observes onCreate method and a Context
        // constructor. Changing its constructor signature means changing the constructor entry as
        // well.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.utils.AppChannelManager", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.utils.WatchfaceSendManager", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.utils.WatchManager", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("schemaDispatcher");
        fieldNameSet.add("watchManager");
        fieldNameSet.add("appShareUtils");
        fieldNameSet.add("sharedPreferenceUtils");
        fieldNameSet.add("oauth2Request");
        fieldNameSet.add("watchfaceSendManager");
        fieldNameSet.add("phoneStateManager");
        fieldNameSet.add("weatherUpdateManager");
        fieldNameSet.add("loginManager");
        fieldNameSet.add("updateManager");
        fieldNameSet.add("appChannelManager");
        // WatchFaceActivity has the largest set under this annotation, thirteen field names. The
        // set is a HashSet, so the order of these adds has no effect; all that counts is that each
        // name matches a field in the class.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchFaceActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("toastManager");
        fieldNameSet.add("sharedPreferenceUtils");
        fieldNameSet.add("oauth2Request");
        // LoginManager injects oauth2Request and request; Oauth2Request injects request as well.
        // So a request field turns up at two levels below a single LoginManager.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.secure.LoginManager", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("locationHelper");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("sharedPreferenceUtils");
        // UberSettingsActivity also observes an activity result through onUberActivityResult,
        // which is listed under Observes in the next method.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.UberSettingsActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("appShareUtils");
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentWatchFaceValidateList", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("locationHelper");
        fieldNameSet.add("request");
        fieldNameSet.add("sharedPreferenceUtils");
        // UberService is a service with three injected fields.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.service.UberService", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("watchfaceSendManager");
        fieldNameSet.add("loginManager");
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.MyWatchFaceActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("locationHelper");
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("request");
        fieldNameSet.add("weatherUpdateManager");
        fieldNameSet.add("sharedPreferenceUtils");
        // WeatherSettingsActivity also appears under InjectView and under InjectResource, three
        // inner maps in all.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WeatherSettingsActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("sharedPreferenceUtils");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchFaceFilterActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("request");
        fieldNameSet.add("toastManager");
        fieldNameSet.add("context");
        // The field here is named context. Like every other name in these sets it is matched to a
        // field of SchemaDispatcher by its string value, and the name says nothing about its type.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.utils.SchemaDispatcher", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("alarmManager");
        fieldNameSet.add("sharedPreferenceUtils");
        // WeatherUpdateManager injects alarmManager and sharedPreferenceUtils.
        // android.app.AlarmManager appears in the bindable classes below.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.utils.WeatherUpdateManager", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("cacheUtils");
        fieldNameSet.add("weatherUpdateManager");
        fieldNameSet.add("appChannelManager");
        fieldNameSet.add("sharedPreferenceUtils");
        // BootReceiver is filed in the receiver package and lists four injected fields.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.receiver.BootReceiver", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("sharedPreferenceUtils");
        fieldNameSet.add("vibrator");
        // WearStart is the last class of the Inject block.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WearStart", fieldNameSet);
      }
    }
    /** END ANNOTATION TYPE: com.google.inject.Inject **/
    /** BEGIN ANNOTATION TYPE: roboguice.inject.InjectView **/
    {
      // Same get-or-create steps as the Inject block, but under the InjectView key. A class such
      // as ChooseCityActivity may appear in both blocks, since each annotation has its own inner
      // map and the two puts do not overwrite each other.
      String annotationClassName = "roboguice.inject.InjectView";
      Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
      if ( mapClassWithInjectionNameToFieldSet == null ) {
        mapClassWithInjectionNameToFieldSet = new HashMap<>();
        mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("gvHotCities");
        fieldNameSet.add("etCity");
        fieldNameSet.add("vHotCityContainer");
        fieldNameSet.add("lvSuggestions");
        // The set lists fields that are filled with views, not the view ids. The link from field
        // to view id stays on the annotation in the class itself.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.ChooseCityActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("pager");
        fieldNameSet.add("tabs");
        fieldNameSet.add("etFeedBack");
        fieldNameSet.add("ibFeedbackSend");
        fieldNameSet.add("ivFeedbackIcon");
        // HelpAndFeedbackActivity lists pager and tabs, as WatchfaceEditActivity and
        // MyWatchFaceActivity do. Each of those sets belongs to its own class key.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.HelpAndFeedbackActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("metWatchfaceName");
        fieldNameSet.add("rgCategories");
        fieldNameSet.add("cbAcceptRules");
        fieldNameSet.add("fabRelease");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchfaceReleaseActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("cpbLoading");
        fieldNameSet.add("rvWatchfaces");
        fieldNameSet.add("ivEmptyTip");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentMyWatchFace", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("btnAccept");
        fieldNameSet.add("btnArriving");
        fieldNameSet.add("switchDriverAvailabel");
        fieldNameSet.add("btnSurgeMultiplier");
        fieldNameSet.add("btnProcessing");
        fieldNameSet.add("btnRiderCanceled");
        fieldNameSet.add("btnNoDriversAvailable");
        fieldNameSet.add("tvConsole");
        fieldNameSet.add("btnInProgress");
        fieldNameSet.add("btnDriverCanceled");
        fieldNameSet.add("btnCompleted");
        // UberConsoleActivity has eleven view fields. Field names are taken exactly as they are
        // spelled in the class, switchDriverAvailabel included, so the spelling here must stay the
        // same as there.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.UberConsoleActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("cpbLoading");
        fieldNameSet.add("gvSamples");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.DiySamplesActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vSearchPannel");
        fieldNameSet.add("metSearchWatchId");
        fieldNameSet.add("vSearchBtnBox");
        fieldNameSet.add("spinnerSearchWatchCategory");
        fieldNameSet.add("ibSearch");
        fieldNameSet.add("metSearchWatchName");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchFaceValidateActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvUploadDate");
        fieldNameSet.add("rpbDownloading");
        fieldNameSet.add("ivAuthorPhoto");
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("tvDesignerName");
        fieldNameSet.add("tvDownloadCountLevel");
        fieldNameSet.add("tvUpdateTag");
        fieldNameSet.add("tvWatchFaceCategory");
        fieldNameSet.add("cbDesignerLoading");
        fieldNameSet.add("vSendToWatch");
        fieldNameSet.add("ivWatchFacePreviewRect");
        fieldNameSet.add("vDownloading");
        fieldNameSet.add("ivWatchFacePreviewNotFill");
        fieldNameSet.add("llWatchFaceDetailShare");
        fieldNameSet.add("tvDownloads");
        fieldNameSet.add("ibWatchFaceDownload");
        fieldNameSet.add("tvDownloadsEn");
        fieldNameSet.add("ivWatchFaceFrameMirror");
        fieldNameSet.add("ivWatchFacePreview");
        fieldNameSet.add("rpbDownloadCount");
        fieldNameSet.add("llWatchFaceDetailInfos");
        fieldNameSet.add("ivWatchFaceFrame");
        fieldNameSet.add("rlSmartBtn");
        fieldNameSet.add("ibStopDownload");
        fieldNameSet.add("ivSendToWatch");
        fieldNameSet.add("ivWatchFaceCategory");
        fieldNameSet.add("tvWatchFaceCategoryEn");
        fieldNameSet.add("tvDownloadCountLevelEn");
        // The biggest view set in this block, twenty-eight names. Adding a view field to
        // WatchFaceDetailActivity means adding its name here as well.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchFaceDetailActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("ivPhoto");
        fieldNameSet.add("tvWords");
        fieldNameSet.add("tvCreateDate");
        // Nested classes use the binary form Outer$Inner, the form Class.getName returns, so the
        // key matches the runtime class name. Writing Outer.Inner here gives a key that no runtime
        // class name has.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.adapter.FeedbackConversationAdapter$ViewHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("cpbLoading");
        fieldNameSet.add("rvWatchfaces");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentWatchFaceList", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("toolbar");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.base.BaseActionBarActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvDesigner");
        fieldNameSet.add("ivPic");
        fieldNameSet.add("tvPkgSize");
        fieldNameSet.add("ibDownload");
        fieldNameSet.add("vDownloadProgress");
        fieldNameSet.add("rpbDownloading");
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("ivCheck");
        fieldNameSet.add("llThemeItem");
        fieldNameSet.add("ivTag");
        fieldNameSet.add("ibStopDownload");
        fieldNameSet.add("ivFormat");
        fieldNameSet.add("ibUse");
        // A holder class nested in an adapter. Holder objects have view fields that take injection
        // just as activities do.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.adapter.WatchFaceListAdapter$ThemeHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vSearchHeader");
        fieldNameSet.add("vSearchHistoryHr");
        fieldNameSet.add("searchView");
        fieldNameSet.add("vEmptyTip");
        fieldNameSet.add("btnJoinQQ");
        fieldNameSet.add("llSearchSupport");
        fieldNameSet.add("flSearchResult");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchfaceSearchActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("btnJoinDidaQQGroup");
        fieldNameSet.add("tvWatchBrand");
        fieldNameSet.add("btnJoinUsAtBaiduTieba");
        fieldNameSet.add("tvAppName");
        fieldNameSet.add("btnAtUsAtSinaWeibo");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.AboutUsActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("lvWatchModals");
        // WatchModalSelectActivity has a single view field. Its adapter's ContentHolder, nested
        // two levels deep, is filed separately further down.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchModalSelectActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("appBarLayout");
        fieldNameSet.add("tvDesignerName");
        fieldNameSet.add("ivDesignerPhoto");
        fieldNameSet.add("llDesignerBasicInfo");
        fieldNameSet.add("ivDesignerHeaderImage");
        fieldNameSet.add("tvDesignerBrief");
        fieldNameSet.add("tlInfos");
        fieldNameSet.add("pagerInfos");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.DesignerActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("ibTouchpadNextTip");
        fieldNameSet.add("cbMicroDiy");
        fieldNameSet.add("vTouchpad");
        fieldNameSet.add("tabs");
        fieldNameSet.add("ibTouchpadColors");
        fieldNameSet.add("vTouchpadHelpBox");
        fieldNameSet.add("ibMicroPadUp");
        fieldNameSet.add("rbTouchpadRotate");
        fieldNameSet.add("ivTouchpadHelpTip");
        fieldNameSet.add("ivWatchModal");
        fieldNameSet.add("watchFaceView");
        fieldNameSet.add("ibMicroPadDown");
        fieldNameSet.add("pager");
        fieldNameSet.add("tvMicroPadDescription");
        fieldNameSet.add("vMicroPad");
        fieldNameSet.add("vSendToWatch");
        fieldNameSet.add("vTouchpadPoint");
        fieldNameSet.add("ibTouchpadClose");
        fieldNameSet.add("ibMicroPadRight");
        fieldNameSet.add("vTouchpadBox");
        fieldNameSet.add("ibMicroPadClose");
        fieldNameSet.add("ibMicroPadLeft");
        fieldNameSet.add("ivSendToWatch");
        fieldNameSet.add("ibTouchpadHelp");
        fieldNameSet.add("ibMicroPadCenter");
        fieldNameSet.add("btnTextContent");
        fieldNameSet.add("rbTouchpadResize");
        // WatchfaceEditActivity has twenty-seven view fields here and two Inject fields above. Its
        // nested PartHolder is filed separately, under the two-level binary name.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchfaceEditActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("ivSplash");
        // AppStart appears only in this annotation block.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.AppStart", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vItem");
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("tvDes");
        // The key for the holder nested in LocationSelectActivity is separate from the
        // LocationSelectActivity key below, so the two sets do not mix.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.LocationSelectActivity$SuggestionHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("llIntroduceContent");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentDesignerIntroduce", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("mapView");
        fieldNameSet.add("rvSuggestions");
        fieldNameSet.add("metDisplayName");
        fieldNameSet.add("metAddress");
        fieldNameSet.add("ibLocatingNow");
        fieldNameSet.add("btnConfirm");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.LocationSelectActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("btnVideo");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.UberHelpActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvName");
        fieldNameSet.add("ivSign");
        // ChooseCityAdaper is kept spelled as the class is named. The key has to match the runtime
        // name character for character.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.adapter.ChooseCityAdaper$ContentHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("rvWatchFaces");
        fieldNameSet.add("cpbLoading");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentIndex", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vWatchShakeSensitiveBox");
        fieldNameSet.add("vExportDevDb");
        fieldNameSet.add("vExportWatchfaceDb");
        fieldNameSet.add("vScreenOnDuration");
        fieldNameSet.add("switchAutoPersistToWatch");
        fieldNameSet.add("switchWatchShake");
        fieldNameSet.add("vExportWatchfaceDbLine");
        fieldNameSet.add("vExit");
        fieldNameSet.add("vWatchShakeSensitive");
        fieldNameSet.add("vCleanCaches");
        fieldNameSet.add("vExportDevDbLine");
        fieldNameSet.add("tvWatchShakeSensitiveDetail");
        fieldNameSet.add("vValidateAppChannel");
        fieldNameSet.add("cpbExit");
        fieldNameSet.add("tvScreenOnDetail");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.SettingsActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vHr");
        fieldNameSet.add("ivPic");
        fieldNameSet.add("tvName");
        // A class nested two levels deep has two $ separators: activity, then adapter, then
        // holder.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchModalSelectActivity$WatchModalSelectAdapter$ContentHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("cpbLoading");
        fieldNameSet.add("rvWatchfaces");
        fieldNameSet.add("ivEmptyTip");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentDiyWatchFace", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vNetError");
        fieldNameSet.add("btnRetry");
        fieldNameSet.add("webView");
        fieldNameSet.add("swipeRefreshLayout");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WebViewActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("lvFiles");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.FileExplorerActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvDesignerName");
        fieldNameSet.add("ibStopDownload");
        fieldNameSet.add("ivPreview");
        fieldNameSet.add("ibDownload");
        fieldNameSet.add("ivUpdateSign");
        fieldNameSet.add("ivLock");
        fieldNameSet.add("ibMore");
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("ibSendToWatch");
        fieldNameSet.add("rpbDownload");
        fieldNameSet.add("card");
        fieldNameSet.add("vDownloadProgressBox");
        // This set has the same twelve names as the WatchFaceCardAdapter ViewHolder set below.
        // They are separate objects under separate keys, so changing one does not change the
        // other.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.adapter.WatchFaceIndexAdapter$WatchFaceCardHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vSortMostUsed");
        fieldNameSet.add("ibLoginByFacebook");
        fieldNameSet.add("llNewCommerGuide");
        fieldNameSet.add("ivSortMostUsed");
        fieldNameSet.add("tabs");
        fieldNameSet.add("llMyWatchFace");
        fieldNameSet.add("llAboutUs");
        fieldNameSet.add("ibLoginBySina");
        fieldNameSet.add("llWatchFaceCheck");
        fieldNameSet.add("vSortFull");
        fieldNameSet.add("llDiy");
        fieldNameSet.add("ivSortLatestUploads");
        fieldNameSet.add("pager");
        fieldNameSet.add("mDrawerLayoutContent");
        fieldNameSet.add("mDrawerLayout");
        fieldNameSet.add("ivSortMostDownloaded");
        fieldNameSet.add("ivLoginHeadPortrait");
        fieldNameSet.add("cpbCheckForUpdateProgress");
        fieldNameSet.add("vSortHotestDownloads");
        fieldNameSet.add("vSortBox");
        fieldNameSet.add("llWeatherPlugin");
        fieldNameSet.add("vSortLatestUploads");
        fieldNameSet.add("llUberPlugin");
        fieldNameSet.add("vLoginButtons");
        fieldNameSet.add("ibSort");
        fieldNameSet.add("llHelpAndFeedback");
        fieldNameSet.add("llCheckForUpdate");
        fieldNameSet.add("llSettings");
        fieldNameSet.add("cpbLoading");
        fieldNameSet.add("rcvFilterMask");
        fieldNameSet.add("tvLoginInfo");
        fieldNameSet.add("ibLoginByQQ");
        // WatchFaceActivity has thirty-two view fields. Several of the sort names (vSortBox,
        // ibSort, rcvFilterMask and others) also appear in the WatchFaceFilterActivity set, which
        // is a separate set.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchFaceActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvDesignerName");
        fieldNameSet.add("ibStopDownload");
        fieldNameSet.add("ivPreview");
        fieldNameSet.add("ibDownload");
        fieldNameSet.add("ivUpdateSign");
        fieldNameSet.add("ivLock");
        fieldNameSet.add("ibMore");
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("ibSendToWatch");
        fieldNameSet.add("rpbDownload");
        fieldNameSet.add("card");
        fieldNameSet.add("vDownloadProgressBox");
        // Apart from its key, this block differs from the holder sets beside it only in the names.
        // Compared with MyWatchFaceListAdapter's holder, card is listed here where that one lists
        // llCard.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.adapter.WatchFaceCardAdapter$ViewHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("ivGuide3");
        fieldNameSet.add("ivGuide1");
        fieldNameSet.add("ivGuide2");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.AppGuideActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvMore");
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("llCards");
        fieldNameSet.add("vHeadLine");
        // convertView is listed as a view field to fill, just like the other names.
        fieldNameSet.add("convertView");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.adapter.WatchFaceIndexAdapter$WatchfaceHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("ivPreview");
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("ibUse");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.DiySamplesActivity$DiySamplesAdapter$ContentHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("appBarLayout");
        fieldNameSet.add("btnSynDestinations");
        fieldNameSet.add("tvExtendDisplay1");
        fieldNameSet.add("ibExtendAddress1Edit");
        fieldNameSet.add("tvExtendDisplay2");
        fieldNameSet.add("vBasicInfo");
        fieldNameSet.add("tvHomeAddress");
        fieldNameSet.add("ivHeadPortrait");
        fieldNameSet.add("ibHomeAddressEdit");
        fieldNameSet.add("tvEmail");
        fieldNameSet.add("ibExtendAddress2Edit");
        fieldNameSet.add("ibCompanyAddressEdit");
        fieldNameSet.add("ivHeadImageLine");
        fieldNameSet.add("tvCompanyAddress");
        fieldNameSet.add("tvDisplayName");
        fieldNameSet.add("tvExtendAddress2");
        fieldNameSet.add("tvExtendAddress1");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.UberSettingsActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvDesignerName");
        fieldNameSet.add("ibStopDownload");
        fieldNameSet.add("ivPreview");
        fieldNameSet.add("ibDownload");
        fieldNameSet.add("ivUpdateSign");
        fieldNameSet.add("ivLock");
        fieldNameSet.add("ibMore");
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("ibSendToWatch");
        fieldNameSet.add("rpbDownload");
        fieldNameSet.add("llCard");
        fieldNameSet.add("vDownloadProgressBox");
        // This holder uses llCard instead of card; the rest matches the two card holder sets
        // above. The name must match this class's field.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.adapter.MyWatchFaceListAdapter$WatchFaceHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("rvWatchFaces");
        fieldNameSet.add("cpbLoading");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.fragment.FragmentWatchFaceValidateList", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvFileDate");
        fieldNameSet.add("ivFileIcon");
        fieldNameSet.add("tvFileName");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.FileExplorerActivity$FileExplorerAdapter$ContentHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("pager");
        fieldNameSet.add("tabs");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.MyWatchFaceActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("switchEnablePlugin");
        fieldNameSet.add("tvWeatherLocating");
        fieldNameSet.add("vUpdateInterval");
        fieldNameSet.add("switchWeatherLocating");
        fieldNameSet.add("llWeatherCities");
        fieldNameSet.add("tvEnablePlugin");
        fieldNameSet.add("btnAddCity");
        fieldNameSet.add("cardWeatherCards");
        fieldNameSet.add("llWeatherLocating");
        fieldNameSet.add("tvUpdateInterval");
        // WeatherSettingsActivity adds ten view fields. Its animCircle field is filed under
        // InjectResource, not here.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WeatherSettingsActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("tvTitle");
        fieldNameSet.add("tvContent");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.adapter.UsualQuestionAdapter$ViewHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("vSortHotestDownloads");
        fieldNameSet.add("vSortMostUsed");
        fieldNameSet.add("vSortBox");
        fieldNameSet.add("ivSortLatestUploads");
        fieldNameSet.add("vSortLatestUploads");
        fieldNameSet.add("ivSortMostUsed");
        fieldNameSet.add("rcvFilterMask");
        fieldNameSet.add("ivSortMostDownloaded");
        fieldNameSet.add("vSortFull");
        fieldNameSet.add("ibSort");
        // The ten sort and filter view names are repeated from WatchFaceActivity because each
        // class key needs its own full set.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchFaceFilterActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("ivConfig");
        fieldNameSet.add("ivPlus");
        fieldNameSet.add("ivPreview");
        fieldNameSet.add("vCard");
        fieldNameSet.add("vCardInner");
        fieldNameSet.add("tvPreview");
        fieldNameSet.add("ivRemove");
        // Holder nested two levels deep within WatchfaceEditActivity.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchfaceEditActivity$WatchfacePartsViewAdapter$PartHolder", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("lvItems");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.MainMenuActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("lvWatchfaces");
        fieldNameSet.add("ivEmpty");
        fieldNameSet.add("confirmDialog");
        fieldNameSet.add("vMask");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WatchfaceListActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("lvDurations");
        fieldNameSet.add("tvToolbar");
        // BrightDurationChangeActivity is the last InjectView entry. The block then closes, and
        // its inner map stays held in the outer map.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.BrightDurationChangeActivity", fieldNameSet);
      }
    }
    /** END ANNOTATION TYPE: roboguice.inject.InjectView **/
    /** BEGIN ANNOTATION TYPE: roboguice.inject.InjectResource **/
    {
      // Third annotation, for resource fields, with the same get-or-create steps. Only two classes
      // are listed, each with a single field named animCircle.
      String annotationClassName = "roboguice.inject.InjectResource";
      Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
      if ( mapClassWithInjectionNameToFieldSet == null ) {
        mapClassWithInjectionNameToFieldSet = new HashMap<>();
        mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        // A field named animCircle also appears in WeatherSettingsActivity below. Fields are
        // matched per class, so the two names do not clash.
        fieldNameSet.add("animCircle");
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.MyWatchFaceActivity", fieldNameSet);
      }
      {
        Set<String> fieldNameSet = new HashSet<>();
        fieldNameSet.add("animCircle");
        // android.view.animation.Animation appears in the bindable classes.
        mapClassWithInjectionNameToFieldSet.put("cn.dorrolor.hf.WeatherSettingsActivity", fieldNameSet);
      }
    }
    /** END ANNOTATION TYPE: roboguice.inject.InjectResource **/
  }

  /**
   * Fills a map in the same layout for methods annotated with RoboGuice's Observes, from each
   * class name to a set of method strings. Each string is the method name, a colon, then the fully
   * qualified type of its observed event parameter, so one string identifies one method overload.
   */
  @Override
  public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
    /** BEGIN ANNOTATION TYPE: roboguice.event.Observes **/
    {
      // Only the Observes annotation is filled here. The key must be its full name.
      String annotationClassName = "roboguice.event.Observes";
      // Get-or-create as in the field method, which keeps any Observes map that the caller had
      // already filled.
      Map<String, Set<String>> mapClassWithInjectionNameToMethodSet = mapAnnotationToMapClassWithInjectionNameToMethodsSet.get(annotationClassName);
      if ( mapClassWithInjectionNameToMethodSet == null ) {
        mapClassWithInjectionNameToMethodSet = new HashMap<>();
        mapAnnotationToMapClassWithInjectionNameToMethodsSet.put(annotationClassName, mapClassWithInjectionNameToMethodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        // In "onCreate:roboguice.context.event.OnCreateEvent" the part before the colon is the
        // method name, and the part after it is the parameter type that picks the overload.
        methodSet.add("onCreate:roboguice.context.event.OnCreateEvent");
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.utils.UpdateManager", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        // The name part is the method's real name, here activityResult, not the event's name.
        // Renaming the method in FragmentMyWatchFace without changing this string leaves an entry
        // with no matching method.
        methodSet.add("activityResult:roboguice.activity.event.OnActivityResultEvent");
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.fragment.FragmentMyWatchFace", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("activityResult:roboguice.activity.event.OnActivityResultEvent");
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.fragment.FragmentIndex", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("activityResult:roboguice.activity.event.OnActivityResultEvent");
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.WatchFaceDetailActivity", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("onCreate:roboguice.context.event.OnCreateEvent");
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.utils.AppChannelManager", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("activityResult:roboguice.activity.event.OnActivityResultEvent");
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.fragment.FragmentWatchFaceList", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("onPause:roboguice.activity.event.OnPauseEvent");
        methodSet.add("onCreate:roboguice.context.event.OnCreateEvent");
        methodSet.add("onResume:roboguice.activity.event.OnResumeEvent");
        // WatchfaceSendManager observes three events, and each takes its own string in the set.
        // Two methods with the same name but different event types would also need two entries.
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.utils.WatchfaceSendManager", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("destroyView:roboguice.context.event.OnDestroyEvent");
        // The method is named destroyView but takes an OnDestroyEvent. The string pairs the two
        // exactly as they are declared.
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.WatchFaceActivity", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("onActivityResult:roboguice.activity.event.OnActivityResultEvent");
        methodSet.add("onCreate:roboguice.context.event.OnCreateEvent");
        // AppShareUtils observes both onActivityResult and onCreate, and is also built through an
        // Activity constructor registered below.
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.utils.AppShareUtils", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("onPause:roboguice.activity.event.OnPauseEvent");
        methodSet.add("onActivityResult:roboguice.activity.event.OnActivityResultEvent");
        methodSet.add("onCreate:roboguice.context.event.OnCreateEvent");
        methodSet.add("onResume:roboguice.activity.event.OnResumeEvent");
        // LoginManager observes four lifecycle events: pause, activity result, create and resume.
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.secure.LoginManager", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("onUberActivityResult:roboguice.activity.event.OnActivityResultEvent");
        // The method name onUberActivityResult is matched as written, although it handles the same
        // event type as the activityResult entries above.
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.UberSettingsActivity", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("onMyActivityResult:roboguice.activity.event.OnActivityResultEvent");
        // onMyActivityResult is yet another name for a handler of OnActivityResultEvent.
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.fragment.FragmentWatchFaceValidateList", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("activityResult:roboguice.activity.event.OnActivityResultEvent");
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.WatchfaceEditActivity", methodSet);
      }
      {
        Set<String> methodSet = new HashSet<>();
        methodSet.add("onNewIntent:roboguice.activity.event.OnNewIntentEvent");
        methodSet.add("onCreate:roboguice.context.event.OnCreateEvent");
        // OnNewIntentEvent is an activity event type and OnCreateEvent a context event type. The
        // package part of the string must match the event class exactly.
        mapClassWithInjectionNameToMethodSet.put("cn.dorrolor.hf.utils.SchemaDispatcher", methodSet);
      }
    }
    /** END ANNOTATION TYPE: roboguice.event.Observes **/
  }

  /**
   * Fills a map of Inject constructors in the same layout. Each string is <init>, the JVM name for
   * a constructor, followed by a colon and a parameter type for each argument. A bare <init> names
   * the constructor with no arguments.
   */
  @Override
  public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
    /** BEGIN ANNOTATION TYPE: com.google.inject.Inject **/
    {
      String annotationClassName = "com.google.inject.Inject";
      // Same get-or-create step under the Inject key. This outer map is a different HashMap from
      // the one the field method filled, so the Inject key is fetched again here.
      Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
      if ( mapClassWithInjectionNameToConstructorSet == null ) {
        mapClassWithInjectionNameToConstructorSet = new HashMap<>();
        mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, mapClassWithInjectionNameToConstructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        // A bare <init> with no colon stands for the no-argument constructor of Oauth2Request.
        constructorSet.add("<init>");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.net.Oauth2Request", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        // One Context parameter. Changing the constructor, for example to take an Activity, means
        // changing this string to <init>:android.app.Activity.
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.UpdateManager", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.ToastManager", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.location.LocationHelper", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.PhoneStateManager", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.AppChannelManager", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.WatchfaceSendManager", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.WatchManager", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.net.Request", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        // AppShareUtils takes an Activity rather than a Context. android.app.Activity appears in
        // the bindable classes alongside android.content.Context.
        constructorSet.add("<init>:android.app.Activity");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.AppShareUtils", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.app.Activity");
        // LoginManager's constructor takes an Activity as well.
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.secure.LoginManager", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>");
        // ShaEncoder is registered with a no-argument constructor. It does not appear as a key in
        // the field or method maps.
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.ShaEncoder", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.hf.utils.WeatherUpdateManager", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        // Classes in the foxutils package are registered here too. SharedPreferenceUtils and
        // CacheUtils both take a Context.
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.foxutils.tool.SharedPreferenceUtils", constructorSet);
      }
      {
        Set<String> constructorSet = new HashSet<>();
        constructorSet.add("<init>:android.content.Context");
        // CacheUtils is the last constructor entry and also appears in the bindable classes.
        mapClassWithInjectionNameToConstructorSet.put("cn.dorrolor.foxutils.tool.CacheUtils", constructorSet);
      }
    }
    /** END ANNOTATION TYPE: com.google.inject.Inject **/
  }

  /**
   * Adds each class named in the maps above as a flat set of binary names, with no annotation or
   * member data. Each add is a HashSet.add, so a repeated name would be kept once.
   */
  @Override
  public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
    // Classes are added in no particular order; as a HashSet, the order has no effect.
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.HelpAndFeedbackActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchfaceReleaseActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.fragment.FragmentMyWatchFace");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchFaceValidateActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.DiySamplesActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.base.BaseActionBarActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.net.Request");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.adapter.WatchFaceListAdapter$ThemeHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchfaceSearchActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.net.Oauth2Request");
    // Nested holders appear here under their $ binary names, as they do in the InjectView map.
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.LocationSelectActivity$SuggestionHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.LocationSelectActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.fragment.FragmentDesignerIntroduce");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.UberHelpActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.fragment.FragmentIndex");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.adapter.ChooseCityAdaper$ContentHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.fragment.FragmentDiyWatchFace");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.adapter.WatchFaceIndexAdapter$WatchFaceCardHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.PhoneStateManager");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.service.PhoneStateSynService");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchFaceActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.adapter.WatchFaceCardAdapter$ViewHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.adapter.WatchFaceIndexAdapter$WatchfaceHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.UberSettingsActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.DiySamplesActivity$DiySamplesAdapter$ContentHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.fragment.FragmentWatchFaceValidateList");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.FileExplorerActivity$FileExplorerAdapter$ContentHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.MyWatchFaceActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.WeatherUpdateManager");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchfaceEditActivity$WatchfacePartsViewAdapter$PartHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.receiver.BootReceiver");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.ChooseCityActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.UpdateManager");
    // ToastManager and LocationHelper have a constructor entry but no field or method entry, and
    // still appear in this set.
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.ToastManager");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.UberConsoleActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchFaceDetailActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.location.LocationHelper");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.fragment.FragmentWatchFaceList");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.adapter.FeedbackConversationAdapter$ViewHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.base.BaseFragment");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.AppShareUtils");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.AboutUsActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchModalSelectActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.DesignerActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchfaceEditActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.AppStart");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.SettingsActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchModalSelectActivity$WatchModalSelectAdapter$ContentHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.service.UpdateWeatherService");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WebViewActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.FileExplorerActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.AppChannelManager");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.WatchfaceSendManager");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.WatchManager");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.secure.LoginManager");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.AppGuideActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.service.UberService");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.adapter.MyWatchFaceListAdapter$WatchFaceHolder");
    // ShaEncoder is listed here as a class with an injection point, the no-argument constructor
    // registered above.
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.ShaEncoder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WeatherSettingsActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchFaceFilterActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.adapter.UsualQuestionAdapter$ViewHolder");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.utils.SchemaDispatcher");
    // Classes outside the cn.dorrolor.hf package, such as the two foxutils classes, go into the
    // same set by full name.
    classesContainingInjectionPointsSet.add("cn.dorrolor.foxutils.tool.SharedPreferenceUtils");
    classesContainingInjectionPointsSet.add("cn.dorrolor.foxutils.tool.CacheUtils");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WearStart");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.MainMenuActivity");
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.WatchfaceListActivity");
    // BrightDurationChangeActivity, like MainMenuActivity and WatchfaceListActivity just above,
    // has only InjectView fields.
    classesContainingInjectionPointsSet.add("cn.dorrolor.hf.BrightDurationChangeActivity");
  }

  /**
   * Adds the types that the listed injection points take: view and widget classes for view fields,
   * manager and utility classes for Inject fields and constructors, and the event classes of the
   * Observes methods. The last two adds depend on FragmentUtil flags, so the set can differ
   * between runs.
   */
  @Override
  public void fillBindableClasses(HashSet<String> injectedClasses) {
    // Plain Android widget types are listed by binary name, just as the application's own classes
    // are.
    injectedClasses.add("android.widget.ImageButton");
    injectedClasses.add("android.widget.LinearLayout");
    injectedClasses.add("android.widget.Switch");
    // Event types appear here as well. This one is the parameter type of the destroyView Observes
    // method.
    injectedClasses.add("roboguice.context.event.OnDestroyEvent");
    injectedClasses.add("android.widget.GridView");
    injectedClasses.add("android.support.v7.widget.SearchView");
    injectedClasses.add("android.widget.ImageView");
    injectedClasses.add("android.widget.RadioButton");
    injectedClasses.add("android.widget.FrameLayout");
    // Third-party view classes are listed by their full names.
    injectedClasses.add("de.hdodenhof.circleimageview.CircleImageView");
    injectedClasses.add("cn.dorrolor.hf.net.Request");
    injectedClasses.add("android.widget.CheckBox");
    injectedClasses.add("cn.dorrolor.ui.widget.PullRefreshRecyclerView");
    injectedClasses.add("android.widget.Button");
    injectedClasses.add("android.view.View");
    injectedClasses.add("roboguice.activity.event.OnNewIntentEvent");
    // Animation appears here, and the InjectResource block has two fields named animCircle.
    injectedClasses.add("android.view.animation.Animation");
    injectedClasses.add("android.webkit.WebView");
    injectedClasses.add("cn.dorrolor.hf.net.Oauth2Request");
    injectedClasses.add("com.rengwuxian.materialedittext.MaterialEditText");
    injectedClasses.add("android.support.design.widget.FloatingActionButton");
    injectedClasses.add("android.support.v7.widget.CardView");
    injectedClasses.add("com.baidu.mapapi.map.MapView");
    injectedClasses.add("cn.dorrolor.foxutils.tool.SharedPreferenceUtils");
    injectedClasses.add("android.support.v7.widget.SwitchCompat");
    injectedClasses.add("cn.dorrolor.hf.utils.PhoneStateManager");
    injectedClasses.add("android.app.DownloadManager");
    injectedClasses.add("android.widget.TextView");
    injectedClasses.add("roboguice.activity.event.OnResumeEvent");
    injectedClasses.add("android.widget.RelativeLayout");
    injectedClasses.add("android.widget.ListView");
    injectedClasses.add("cn.dorrolor.hf.utils.WeatherUpdateManager");
    // Context and Activity, further down, match the constructor parameter types in the constructor
    // map.
    injectedClasses.add("android.content.Context");
    injectedClasses.add("android.support.design.widget.AppBarLayout");
    injectedClasses.add("cn.dorrolor.hf.utils.UpdateManager");
    injectedClasses.add("cn.dorrolor.hf.utils.ToastManager");
    injectedClasses.add("com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar");
    injectedClasses.add("android.support.v4.view.ViewPager");
    injectedClasses.add("cn.dorrolor.hf.location.LocationHelper");
    injectedClasses.add("android.widget.RadioGroup");
    // InputMethodManager, Vibrator, AlarmManager and DownloadManager are in this list, and the
    // Inject field sets have fields named imm, vibrator, alarmManager and downloadManager.
    injectedClasses.add("android.view.inputmethod.InputMethodManager");
    injectedClasses.add("android.support.design.widget.TabLayout");
    injectedClasses.add("cn.dorrolor.ui.widget.CheckableLinearLayout");
    injectedClasses.add("cn.dorrolor.hf.utils.AppShareUtils");
    injectedClasses.add("roboguice.context.event.OnCreateEvent");
    injectedClasses.add("cn.dorrolor.foxutils.tool.CacheUtils");
    injectedClasses.add("android.support.v4.widget.DrawerLayout");
    injectedClasses.add("android.support.v4.widget.SwipeRefreshLayout");
    // OnActivityResultEvent is the event type used by the most Observes entries.
    injectedClasses.add("roboguice.activity.event.OnActivityResultEvent");
    injectedClasses.add("cn.dorrolor.hf.watchface.WatchFaceView");
    injectedClasses.add("android.app.AlarmManager");
    injectedClasses.add("cn.dorrolor.ui.widget.RoundProgressBar");
    injectedClasses.add("cn.dorrolor.hf.utils.AppChannelManager");
    injectedClasses.add("cn.dorrolor.ui.widget.CheckableRelativeLayout");
    injectedClasses.add("cn.dorrolor.hf.utils.WatchfaceSendManager");
    injectedClasses.add("cn.dorrolor.hf.utils.WatchManager");
    injectedClasses.add("android.widget.Spinner");
    injectedClasses.add("cn.dorrolor.hf.secure.LoginManager");
    injectedClasses.add("android.support.v7.widget.Toolbar");
    injectedClasses.add("at.markushi.ui.RevealColorView");
    injectedClasses.add("roboguice.activity.event.OnPauseEvent");
    injectedClasses.add("android.os.Vibrator");
    injectedClasses.add("android.app.Activity");
    injectedClasses.add("cn.dorrolor.hf.utils.SchemaDispatcher");
    injectedClasses.add("android.widget.EditText");
    // The native android.app.FragmentManager is added only when FragmentUtil.hasNative is true. On
    // a run where the flag is false, this name is not in the set.
    if ( FragmentUtil.hasNative ) {
      injectedClasses.add("android.app.FragmentManager");
    }
    // The support FragmentManager is checked on its own, so the set may end up with both fragment
    // managers, one of them or neither, depending on the two flags.
    if ( FragmentUtil.hasSupport ) {
      injectedClasses.add("android.support.v4.app.FragmentManager");
    }
  }
}
