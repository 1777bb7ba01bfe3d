/*
 * Extension functions on Activity, AppCompatActivity, Context and Fragment that log and show
 * styled toasts with a delayed callback, start other apps and system screens through intents, end
 * the process, set system UI visibility flags and run fragment transactions. The Context and
 * Fragment message helpers first find an Activity and then call the Activity overloads, so they do
 * nothing when no Activity is found. Every plain toast helper shares one top-level Toast
 * reference, so each new toast cancels the one before it, whichever receiver showed it. Most
 * intent launchers first check that some activity can handle the intent, then start it plainly or
 * for a result with an IntentType code, and otherwise show a toast.
 */
package io.fendetro.ncore.nuikit.ext

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Process
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.Menu
import android.view.View
import android.app.Activity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.fragment.NavHostFragment
import es.dmoral.toasty.Toasty
import io.fendetro.ncore.nasync.co.delayLaunch
import io.fendetro.ncore.nlog.loge
import io.fendetro.ncore.nlog.logi
import io.fendetro.ncore.nlog.logw

/**
 * Holds the last Toast made by any toast overload, so the next call can cancel it before showing a
 * new one.
 */
private var toast: Toast? = null

/**
 * Logs at error level and shows an error Toasty whose text carries the "[tag]" prefix. It then
 * passes duration * 1000 ms to delayLaunch, whose lambda runs block only if it is non-null; with
 * the default of 5, that is 5000 ms.
 */
fun AppCompatActivity.showError(tag: String, msg: String, duration: Int = 5, block: (() -> Unit)? = null) {
    loge("[$tag] $msg")
    Toasty.error(this, "[$tag] $msg", duration).show()
    delayLaunch(duration * 1000L) { block?.invoke() }
}
/**
 * Same steps for a plain Activity. An AppCompatActivity receiver resolves to the overload above
 * because that receiver type is more specific.
 */
fun Activity.showError(tag: String, msg: String, duration: Int = 5, block: (() -> Unit)? = null) {
    loge("[$tag] $msg")
    Toasty.error(this, "[$tag] $msg", duration).show()
    delayLaunch(duration * 1000L) { block?.invoke() }
}
/**
 * Runs only when toActivity returns non-null; otherwise nothing is logged or shown and block never
 * runs. A null msg becomes the text "null" through the string template.
 */
fun Context.showError(tag: String, msg: String?, duration: Int = 5, block: (() -> Unit)? = null) {
    this.toActivity()?.showError(tag, "[$tag] $msg", duration, block)
}
/**
 * Fragment.activity is null when the fragment is not attached, and then the whole call, including
 * block, is skipped.
 */
fun Fragment.showError(tag: String, msg: String?, duration: Int = 5, block: (() -> Unit)? = null) {
    this.activity?.showError(tag, "[$tag] $msg", duration, block)
}

/**
 * Variant for exceptions: the text is e.message, which prints as "null" when the exception has
 * none, and the stack trace is printed after the toast is shown.
 */
fun AppCompatActivity.showError(tag: String, e: Exception, duration: Int = 5, block: (() -> Unit)? = null) {
    loge("[$tag] ${e.message}")
    Toasty.error(this, "[$tag] ${e.message}", duration).show()
    e.printStackTrace()
    delayLaunch(duration * 1000L) { block?.invoke() }
}

fun Activity.showError(tag: String, e: Exception, duration: Int = 5, block: (() -> Unit)? = null) {
    loge("[$tag] ${e.message}")
    Toasty.error(this, "[$tag] ${e.message}", duration).show()
    e.printStackTrace()
    delayLaunch(duration * 1000L) { block?.invoke() }
}

/**
 * Delegates to the Activity exception overload only when toActivity finds an Activity.
 */
fun Context.showError(tag: String, e: Exception, duration: Int = 5, block: (() -> Unit)? = null) {
    this.toActivity()?.showError(tag, e, duration, block)
}

/**
 * Skipped entirely, callback included, when the fragment has no activity.
 */
fun Fragment.showError(tag: String, e: Exception, duration: Int = 5, block: (() -> Unit)? = null) {
    this.activity?.showError(tag, e, duration, block)
}

/**
 * Warning variant that logs at warning level.
 */
fun AppCompatActivity.showWarning(tag: String, msg: String, duration: Int = 5, block: (() -> Unit)? = null) {
    logw("[$tag] $msg")
    Toasty.warning(this, "[$tag] $msg", duration).show()
    delayLaunch(duration * 1000L) { block?.invoke() }
}

/**
 * Plain Activity warning helper under the name showWraning; it logs through loge, so its entries
 * appear at error level.
 */
fun Activity.showWraning(tag: String, msg: String, duration: Int = 5, block: (() -> Unit)? = null) {
    loge("[$tag] $msg")
    Toasty.warning(this, "[$tag] $msg", duration).show()
    delayLaunch(duration * 1000L) { block?.invoke() }
}

/**
 * Calls the Activity showWraning overload, so the log level follows that overload.
 */
fun Context.showWraning(tag: String, msg: String, duration: Int = 5, block: (() -> Unit)? = null) {
    this.toActivity()?.showWraning(tag, "[$tag] $msg",duration, block)
}

fun Fragment.showWraning(tag: String, msg: String, duration: Int = 5, block: (() -> Unit)? = null) {
    this.activity?.showWraning(tag, "[$tag] $msg", duration, block)
}

/**
 * Unlike the error and warning helpers, the toast shows message alone and the tag reaches only the
 * log. The default of 3 delays block by 3000 ms.
 */
fun AppCompatActivity.showInfo(tag: String, message: String, duration: Int = 3, block: (() -> Unit)? = null) {
    logi("[$tag] $message")
    Toasty.info(this, message, duration).show()
    delayLaunch(duration * 1000L) { block?.invoke() }
}

/**
 * Same flow as showInfo with a success-styled toast and a default delay of 2000 ms.
 */
fun AppCompatActivity.showSuccess(tag: String, message: String, duration: Int = 2, block: (() -> Unit)? = null) {
    logi("[$tag] $message")
    Toasty.success(this, message, duration).show()
    delayLaunch(duration * 1000L) { block?.invoke() }
}

/**
 * 토스트
 */
fun AppCompatActivity.toast(message: String) {
    // Cancelling first makes rapid calls replace the visible toast instead of queuing behind it.
    toast?.cancel()
    toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
    toast?.show()
}

fun Activity.toast(message: String) {
    toast?.cancel()
    toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
    toast?.show()
}

fun Context.toast(message: String) {
    toast?.cancel()
    toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
    toast?.show()
}

/**
 * Returns before cancelling when detached, so a toast shown from elsewhere stays visible.
 */
fun Fragment.toast(message: String) {
    val activity = this.activity ?: return
    toast?.cancel()
    toast = Toast.makeText(activity, message, Toast.LENGTH_LONG)
    toast?.show()
}


/**
 * -- ACTIVITY INTENT --
 */

/** 인텐트 처리 가능 여부 */
fun Activity.isIntentSafe(intent: Intent): Boolean {
    // Flags of 0 apply no filter; an empty list means no activity would handle the intent.
    val activities = packageManager.queryIntentActivities(intent, 0);
    val isSafe = activities.size > 0
    return isSafe
}

/** 앱 설치 여부 */
fun Activity.isInstalledPackage(pkgName:String):Boolean{
    val pm = packageManager
    val launchIntentList = pm.queryIntentActivities(
        Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), 0
    )
    var isInstalled = false
    // Any exception during the scan is swallowed, and the result stays false unless a match was
    // already found.
    try {
        for (i in launchIntentList.indices) {
            val packageName: String = launchIntentList.get(i).activityInfo.packageName
            // Only apps with a launcher entry are seen.
            if (packageName == pkgName) {
                isInstalled = true
                break
            }
        }
    } catch (e: java.lang.Exception) {
    }
    return isInstalled
}

/** 앱 실행 */
fun Activity.startApp(pkgName: String): Boolean {
    // With a launcher entry, the package's launch intent starts in a new task and true is
    // returned; otherwise the store page opens and false is returned.
    return if (isInstalledPackage(pkgName)) {
        val launchIntent = packageManager.getLaunchIntentForPackage(pkgName)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(launchIntent)
        true
    } else {
        showAppStore(pkgName)
        false
    }
}

/** 앱 스토어 보기 */
fun Activity.showAppStore(pkgName:String){
    // Builds a market details URI for the package and starts a VIEW intent on it.
    val uri = "market://details?id=${pkgName}"
    val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    startActivity(launchIntent)
}

/** 전화 걸기 */
fun Activity.showActivityDial(phoneNum: String,forResult:Boolean = true){
    // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phoneNum}"))
    if(isIntentSafe(intent)){
        if(forResult){
            startActivityForResult(intent, IntentType.Dial.code)
        }else{
            startActivity(intent)
        }
    }else{
        toast("인텐트가 존재 하지 않습니다.")
    }
}

/** 브라우저 페이지 */
fun Activity.showActivityBrowser(url:String,isChrome: Boolean = true,forResult:Boolean = true){
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if(isChrome)
        // When isChrome is true and Chrome is not installed, the check below fails and the toast
        // shows, with no fallback to another browser.
        intent.setPackage("com.android.chrome")
    if(isIntentSafe(intent)){
        if(forResult){
            startActivityForResult(intent, IntentType.Browser.code)
        }else{
            startActivity(intent)
        }
    }else{
        toast("인텐트가 존재 하지 않습니다.")
    }
}

/** 이메일 보내기 */
fun Activity.showActivityEmail(emails:Array<String>,subject:String,content:String,forResult:Boolean = true){
    // SENDTO with a bare mailto URI leaves only email apps as handlers; recipients go into
    // EXTRA_EMAIL as an array.
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("mailto:")
    intent.putExtra(Intent.EXTRA_EMAIL, emails)
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, content)
    // resolveActivity returning null plays the same role as isIntentSafe returning false.
    if (intent.resolveActivity(packageManager) != null){
        if(forResult){
            startActivityForResult(intent, IntentType.Email.code)
        }else{
            startActivity(intent)
        }
    }else{
        toast("인텐트가 존재 하지 않습니다.")
    }
}


/** 지도 열기 */
fun Activity.showActivityMap(uriString:String = "geo:37.422219,-122.08364?z=14",forResult:Boolean = true) {
    val locationIntent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(uriString)
    }
    if(isIntentSafe(locationIntent)){
        if(forResult){
            startActivityForResult(locationIntent, IntentType.Map.code)
        }else{
            startActivity(locationIntent)
        }
    }else{
        toast("인텐트가 존재 하지 않습니다.")
    }
}

/** 카메라 열기 */
fun Activity.showActivityCapture(forResult: Boolean = true){
    // When no camera app resolves, the call does nothing and shows no toast.
    Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
        takePictureIntent.resolveActivity(packageManager)?.also {
            if(forResult){
                startActivityForResult(takePictureIntent, IntentType.Capture.code)
            }else{
                startActivity(takePictureIntent)
            }
        }
    }
}

/** 연락처 열기 */
fun Activity.showActivityContact(forResult:Boolean = true){
    val intent = Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"))
    // Picking with the phone content type returns a phone-number row URI, which
    // resultActivityContact then queries for NUMBER.
    intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
    if(isIntentSafe(intent)){
        if(forResult){
            startActivityForResult(intent, IntentType.Contact.code)
        }else{
            startActivity(intent)
        }
    }else{
        toast("인텐트가 존재 하지 않습니다.")
    }
}

/** 연락처 리턴 */
fun Activity.resultActivityContact(intent: Intent): String {
    // intent is the result data of the pick started by showActivityContact.
    val contactData = intent.data
    // Throws if the query returns null; only the first row's number is read, and no row gives "".
    val c = contentResolver.query(contactData, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)!!
    // use closes the cursor on both return paths.
    c.use {
        if (!c.moveToFirst()) return ""
        val number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
        return number
    }
}

/** 카메라 리턴 */
fun Activity.resultActivityCapture(intent:Intent): Bitmap {
    // Reads the "data" extra that the camera app puts in its result; the cast throws if it is
    // absent or not a Bitmap.
    val bitmap = intent.extras.get("data") as Bitmap
    return bitmap
}


/** -- [EXIT FUNCTION] --  */
/** exit program */
fun Activity.exitProgram(popup:Boolean = true){
    // With popup, the process is killed only by the positive button; the negative button just
    // closes the dialog.
    if(popup){
        val popup = AlertDialog.Builder(this)
            .setTitle("test")
            .setMessage("정말로 종료하시겠습니까?")
            .setNegativeButton("취소") { dialog, which -> }
            .setPositiveButton("종료") { dialog, which ->
                Process.killProcess(Process.myPid())
            }
            .create()
        popup.show()
    }else{
        // Killing its own pid ends the app at once, with no lifecycle callbacks.
        Process.killProcess(Process.myPid())
    }
}

/**
 * finishAffinity finishes this activity and the ones below it in the task that share its affinity,
 * then System.exit(0) stops the VM.
 */
fun Activity.exitProgramSafe(popup:Boolean = true){
    if(popup){
        val popup = AlertDialog.Builder(this)
            .setTitle("test")
            .setMessage("정말로 종료하시겠습니까?")
            .setNegativeButton("취소") { dialog, which -> }
            .setPositiveButton("종료") { dialog, which ->
                finishAffinity();
                System.runFinalization();
                System.exit(0);
            }
            .create()
        popup.show()
    }else{
        finishAffinity();
        System.runFinalization();
        System.exit(0);
    }
}

/* -- [ SYSTEM UI HIDE ]-- */
fun Activity.hideSystemUi() {
    // Hides both bars and lays content out behind them; with IMMERSIVE, a swipe brings the bars
    // back until this is called again.
    window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
            )
}

fun Activity.showSystemUi() {
    // Keeps the layout flags but clears the hide flags, so the bars return without the content
    // shifting.
    window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
}

/**
 * T comes from the call site: with Boolean the unchecked cast holds, and any other T throws
 * ClassCastException where the value is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> AppCompatActivity.inflate(menuRes:Int,menu: Menu):T{
    // MenuInflater.inflate returns nothing; true is returned for onCreateOptionsMenu.
    menuInflater.inflate(menuRes,menu)
    return true as T
}

fun AppCompatActivity.replaceFragmentToActivity(fragment: Fragment, viewGroupId:Int){
    // commit is asynchronous, so the fragment attaches later; calling after state is saved throws
    // IllegalStateException.
    supportFragmentManager.beginTransaction().replace(viewGroupId, fragment).commit()
}

fun AppCompatActivity.addFragmentToActivity(fragment: Fragment, viewGroupId:Int){
    // add stacks the fragment over any fragment already in the container.
    supportFragmentManager.beginTransaction().add(viewGroupId, fragment).commit()
}

fun AppCompatActivity.replaceGraphToActivity(navHostId:Int, navGraphResId:Int){
    // Marking the host primary makes the fragment manager route back handling through it.
    val fragment = NavHostFragment.create(navGraphResId)
    supportFragmentManager.beginTransaction()
        .replace(navHostId, fragment)
        .setPrimaryNavigationFragment(fragment)
        .commit()
}

fun FragmentActivity.transact(block: FragmentTransaction.() -> Unit) {
    // block only configures the transaction, and commit runs after it returns; committing inside
    // block would commit twice.
    val transaction = supportFragmentManager.beginTransaction()
    transaction.block()
    transaction.commit()
}

fun AppCompatActivity.fullScreen(){
    // Sets no layout flags, unlike hideSystemUi, and also hides the action bar.
    window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    this.supportActionBar?.hide()
}

/** 호출하면 전체화면을 적용하고, 시스템 UI가 다시 보이면 전체화면으로 되돌리는 함수를 반환 */
fun AppCompatActivity.setOnFullScreen(onVisibility:(Int)->Unit): () -> Unit = {
    fullScreen()
    window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
        if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            fullScreen()
        }
        onVisibility(visibility)
    }
}
