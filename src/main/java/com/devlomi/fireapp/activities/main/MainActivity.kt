/*
 * Hosts the main screen: a three-page pager (chats, status, calls) with a toolbar and two floating
 * action buttons that change their role with the selected page. The chats page drives a
 * multi-select action mode through enterActionMode, onSelectedCountChanged and exitActionMode,
 * which swap toolbar menus and show mute, delete or exit-group actions for the selected chats. The
 * flags actionModeActive and searchActive, plus currentPage, are the shared state that page
 * changes, the back button and menu handlers read and reset. onCreate must run initViews before
 * anything else, because every other method dereferences the views it finds. It also starts
 * background services and jobs, and runs one-time setup steps guarded by preference flags. It
 * routes camera and text-status results back into the status page.
 */
package com.devlomi.fireapp.activities.main

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.devlomi.fireapp.activities.CameraActivity
import com.devlomi.fireapp.activities.LockAwareActivity
import com.devlomi.fireapp.activities.NewCallActivity
import com.devlomi.fireapp.activities.NewChatActivity
import com.devlomi.fireapp.activities.NewGroupActivity
import com.devlomi.fireapp.activities.ProfilePhotoDialog
import com.devlomi.fireapp.activities.TextStatusActivity
import com.devlomi.fireapp.activities.settings.SettingsActivity
import com.devlomi.fireapp.adapters.ChatsAdapter
import com.devlomi.fireapp.adapters.MainPagerAdapter
import com.devlomi.fireapp.fragments.BaseFragment
import com.devlomi.fireapp.fragments.CallsFragment
import com.devlomi.fireapp.fragments.FragmentChats
import app.status.ui.StatusFragment
import com.devlomi.fireapp.interfaces.MainActionListener
import com.devlomi.fireapp.interfaces.StatusFragmentListener
import com.devlomi.fireapp.job.BackupMessagesJob
import com.devlomi.fireapp.job.PeriodicContactsSyncJob
import com.devlomi.fireapp.job.SaveTokenJob
import com.devlomi.fireapp.job.SetLastSeenJob
import com.devlomi.fireapp.model.TextStatus
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.model.realms.UserRecord
import com.devlomi.fireapp.services.CallingService
import com.devlomi.fireapp.services.FCMRegistrationService
import com.devlomi.fireapp.services.InternetConnectedListener
import com.devlomi.fireapp.services.NetworkService
import com.devlomi.fireapp.job.SyncContactsJob
import com.devlomi.fireapp.utils.FireConstants
import com.devlomi.fireapp.utils.DeviceIdUtils
import com.devlomi.fireapp.utils.DimensionUtils
import com.devlomi.fireapp.utils.FabRotationHelper
import com.devlomi.fireapp.utils.GroupUtils
import com.devlomi.fireapp.utils.IntentUtils
import com.devlomi.fireapp.utils.LifecycleHelper
import com.devlomi.fireapp.utils.MediaUtils
import com.devlomi.fireapp.utils.NetworkUtils
import com.devlomi.fireapp.utils.PrefsUtils
import com.devlomi.fireapp.utils.RealmHelper
import com.devlomi.fireapp.utils.SessionUtils
import com.devlomi.fireapp.views.dialogs.BatteryOptimizationDialog
import com.google.android.gms.tasks.OnSuccessListener
import com.paki.fireapp.R

class MainActivity : LockAwareActivity(), FabRotationHelper.Listener, MainActionListener, StatusFragmentListener {
    override fun shouldLock() = true

    private var toolbar: Toolbar? = null
    private var selectedChatView: TextView? = null
    private var searchView: SearchView? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var allUsers: List<User>? = null
    private var lifecycleHelper: LifecycleHelper? = null

    private var pagerAdapter: MainPagerAdapter? = null
    private lateinit var rotationAnimation: FabRotationHelper
    /**
     * Mirrors the pager's selected position; the new-chat fab click and the search forwarding both
     * read it.
     */
    private var currentPage: Int = 0
    private lateinit var viewModel: MainViewModel

    /**
     * True while the chat-selection toolbar menu is shown; onPageSelected, onBackPressed and
     * onSearchClicked clear it through exitActionMode.
     */
    private var actionModeActive: Boolean = false
    private var searchActive: Boolean = false

    private var openChatFab: FloatingActionButton? = null
    private var textStatusFab: FloatingActionButton? = null

    /**
     * Does nothing until onCreate has loaded allUsers; the result arrives through
     * viewModel.statusesLoaded, which onCreate observes.
     */
    override fun refreshUsers() {
        allUsers?.let { viewModel.fetchStatuses(it) }
    }

    override fun onCameraRequested() {
        launchStatusCamera()
    }

    /**
     * Null until setupTabs has created pagerAdapter, so callers that run before initViews get no
     * adapter.
     */
    private val chatsAdapter: ChatsAdapter?
        get() {
            if (pagerAdapter == null) return null
            // This assumes page 0 is FragmentChats. Any other fragment there throws
            // ClassCastException.
            val fragment = pagerAdapter!!.getItem(0) as FragmentChats
            return fragment.chatsAdapter
        }

    /**
     * Null only when there is no chats adapter; an empty selection yields whatever list the
     * adapter holds.
     */
    private val selectedChats: List<Chat>?
        get() {
            val adapter = chatsAdapter ?: return null
            return adapter.selectedChatForActionMode
        }

    private fun initViews() {
        openChatFab = findViewById(R.id.open_new_chat_fab)
        toolbar = findViewById(R.id.toolbar)
        selectedChatView = findViewById(R.id.tv_selected_chat)
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)
        textStatusFab = findViewById(R.id.text_status_fab)
        // Must run after viewPager and tabLayout are assigned, since setupTabs dereferences both
        // with !!.
        setupTabs()
        openChatFab!!.bringToFront()

    }

    private fun setupTabs() {
        tabLayout!!.setupWithViewPager(viewPager)
        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        // The add order fixes the page indices the rest of the activity hard-codes: 0 chats, 1
        // status, 2 calls.
        pagerAdapter!!.addFragment(FragmentChats())
        pagerAdapter!!.addFragment(StatusFragment())
        pagerAdapter!!.addFragment(CallsFragment())

        viewPager!!.adapter = pagerAdapter
        // Keeps one page on each side of the current one alive, so neighbouring fragments are not
        // destroyed on a single swipe.
        viewPager!!.offscreenPageLimit = 1

        // Titles are set after the adapter is attached, because the tabs are created from the
        // adapter's pages.
        setTabTitles(3)

    }

    private fun setTabTitles(tabCount: Int) {

        // Indices without a title mapping are skipped by continue, so a count above 3 leaves the
        // extra tabs untouched.
        for (index in 0 until tabCount) {
            @StringRes val titleRes: Int
            when (index) {
                0 -> titleRes = R.string.chats
                1 -> titleRes = R.string.status
                2 -> titleRes = R.string.calls
                else -> continue
            }

            val tab = tabLayout!!.getTabAt(index)
            tab!!.setText(titleRes)
        }
    }


    private fun startBackgroundTasks() {
        // When MediaUtils.isLoggedIn is false, only the three services are started; when it is
        // true, the token, last-seen and online steps run instead.
        if (!MediaUtils.isLoggedIn) {
            //start services
            startService(Intent(this, NetworkService::class.java))
            startService(Intent(this, InternetConnectedListener::class.java))
            startService(Intent(this, FCMRegistrationService::class.java))
        } else {
            //schedule save token job if not saved
            if (!PrefsUtils.isTokenSaved) {
                // Scheduled only while the token-saved preference is false, so each launch retries
                // until it is recorded.
                SaveTokenJob.schedule(this, null)
            }

            //schedule last seen updater
            SetLastSeenJob.schedule(this)

            //set online status
            SessionUtils.setOnline()
        }

        //start contacts sync if not synced
        if (!PrefsUtils.isContactsSynced) {
            // Runs a one-off sync until the synced flag is set; the periodic and backup jobs below
            // are scheduled on every call.
            SyncContactsJob.schedule(this)
        }

        //schedule periodic contacts sync job
        PeriodicContactsSyncJob.schedule()


        //schedule chats backup job
        BackupMessagesJob.schedule()
    }


    /**
     * Called with the new selection size. With two or more chats, the mute item is hidden if any
     * of them is muted; otherwise it shows the unmuted icon. With exactly one chat, the icon
     * follows that chat's state. With zero chats, the mute item is left as it was.
     */
    fun onSelectedCountChanged(count: Int) {
        selectedChatView!!.text = count.toString()

        if (count > 1) {
            val anySelectedMuted = anySelectedMuted()
            if (anySelectedMuted) {
                setMuteItemVisible(false)
            } else {
                setMuteItemVisible(true)
                setMuteIcon(toolbar!!.menu.findItem(R.id.menu_item_mute), false)
            }
        } else if (count == 1) {
            val adapter = chatsAdapter
            if (adapter != null) {
                // Safe to index here because count == 1 means the adapter's selection holds one
                // chat.
                val chat = adapter.selectedChatForActionMode[0]
                val isMuted = chat.isMuted
                setMuteItemVisible(true)
                setMuteIcon(toolbar!!.menu.findItem(R.id.menu_item_mute), isMuted)
            }
        }

        updateDeleteMenuItem()
    }

    /**
     * Muted chats get the volume-up icon and unmuted ones the volume-off icon; a null item, such
     * as when the action menu is not inflated, is ignored.
     */
    private fun setMuteIcon(muteItem: MenuItem?, isMuted: Boolean) {
        @DrawableRes var resId: Int

        resId = if (isMuted)
            R.drawable.ic_volume_up
        else
            R.drawable.ic_volume_off

        if (muteItem != null)
            muteItem.setIcon(resId)
    }

    private fun setMuteItemVisible(visible: Boolean) {
        // The mute item exists only in the action-mode menu, so the lookup can return null while
        // the main menu is inflated.
        if (toolbar!!.menu != null && toolbar!!.menu.findItem(R.id.menu_item_mute) != null) {
            toolbar!!.menu.findItem(R.id.menu_item_mute).isVisible = visible
        }
    }

    private fun anySelectedMuted(): Boolean {
        val chats = selectedChats ?: return false
        for (chat in chats) {
            if (chat.isMuted) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true only if every selected chat is a group the user administers; the first
     * non-admin or non-group chat breaks with false. An empty or missing selection also gives
     * false.
     */
    private fun allSelectedAreAdminGroups(): Boolean {
        var isAdmin = false
        val chats = selectedChats ?: return false

        for (chat in chats) {
            if (chat.user.isGroupBool) {
                val group = chat.user.group
                if (group.isAdmin) {
                    isAdmin = true
                    continue
                }
            }
            isAdmin = false
            break
        }
        return isAdmin
    }

    /**
     * True as soon as one selected chat is a group the user administers; ordinary chats and
     * non-admin groups do not count.
     */
    private fun hasGroupSelected(): Boolean {
        val chats = selectedChats
        if (chats != null) {
            for (chat in chats) {
                if (chat.user.isGroupBool) {
                    val group = chat.user.group
                    if (group.isAdmin) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Updates the bottom margin of the new chat fab
     * and moves the text status fab accordingly.
     *
     * @param shouldExtend true for the larger margin, false for the default fab margin
     */
    override fun setFabBottomMargin(shouldExtend: Boolean) {


        val layoutParams = openChatFab!!.layoutParams as CoordinatorLayout.LayoutParams
        var margin: Float
        if (shouldExtend)
        //95 dp
            margin = DimensionUtils.dpToPx(95f, this)
        else
            margin = resources.getDimensionPixelSize(R.dimen.fab_margin).toFloat()


        layoutParams.bottomMargin = margin.toInt()
        openChatFab!!.setLayoutParams(layoutParams)

        if (openChatFab != null) {
            openChatFab!!.clearAnimation()

            if (openChatFab!!.animation != null) {
                openChatFab!!.animation!!.cancel()
            }
        }

        animateFabPosition(shouldExtend)

    }

    /**
     * Shows the text status fab above the new chat fab, or hides it
     *
     * @param shouldExpand true to show it, false to hide it
     */
    private fun animateFabPosition(shouldExpand: Boolean) {
        if (shouldExpand) {
            textStatusFab!!.show()
            val y = (openChatFab!!.top - DimensionUtils.dpToPx(70f, this)).toFloat()
            textStatusFab!!.animate().y(y).start()
        } else {
            textStatusFab!!.hide()
            textStatusFab!!.layoutParams = openChatFab!!.layoutParams
        }
    }

    override fun setFabIcon(@DrawableRes iconResource: Int) {
        openChatFab!!.setImageResource(iconResource)
        // The camera icon is only used for the status page, so the text-status fab appears only
        // there.
        animateFabPosition(iconResource == R.drawable.ic_photo_camera)
    }

    fun openProfilePhoto(user: User) {
        val intent = Intent(this@MainActivity, ProfilePhotoDialog::class.java)
        intent.putExtra("uid", user.uid)
        startActivity(intent)
    }

    /**
     * Restores the main menu and hides the counter; invalidateOptionsMenu makes the system rebuild
     * the options menu as well.
     */
    fun exitActionMode() {
        chatsAdapter?.clearSelection()


        actionModeActive = false
        selectedChatView!!.visibility = View.GONE
        toolbar!!.menu.clear()
        toolbar!!.inflateMenu(R.menu.menu_main)
        invalidateOptionsMenu()
    }

    fun isActionModeActive(): Boolean = actionModeActive

    fun enterActionMode() {
        // Search and action mode are kept mutually exclusive; onSearchClicked does the reverse.
        if (searchActive) closeSearch()

        //inflate the action menu only when not already in action mode
        if (!actionModeActive) {
            toolbar!!.menu.clear()
            toolbar!!.inflateMenu(R.menu.menu_action_chat_list)

        }

        val chats = selectedChats

        if (chats != null)
            // With several chats selected, the icon reflects only the first chat;
            // onSelectedCountChanged later adjusts it by count.
            setMuteIcon(toolbar!!.menu.findItem(R.id.menu_item_mute), chats[0].isMuted)

        updateDeleteMenuItem()

        actionModeActive = true
        selectedChatView!!.visibility = View.VISIBLE
    }

    fun closeSearch() {
        searchActive = false
        (pagerAdapter?.getItem(currentPage) as? BaseFragment<*, *>)?.onSearchClose()
    }

    private fun updateDeleteMenuItem() {
        // Applies only while the action menu, which holds the delete item, is inflated. Delete is
        // hidden whenever an admin group is selected, and exit-group is shown only if all selected
        // chats are admin groups.
        if (toolbar!!.menu.findItem(R.id.menu_item_delete) != null) {
            if (hasGroupSelected()) {
                toolbar!!.menu.findItem(R.id.menu_item_delete).isVisible = false
                toolbar!!.menu.findItem(R.id.exit_group_item).isVisible = allSelectedAreAdminGroups()
            } else {
                toolbar!!.menu.findItem(R.id.menu_item_delete).isVisible = true
            }
        }
    }

    private fun showDeleteConfirmation() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.confirmation)
        alertDialog.setMessage(R.string.delete_conversation_confirmation)
        alertDialog.setNegativeButton(R.string.no, null)

        // Deletes each selected chat by id from local storage, then leaves action mode; a null
        // selection leaves action mode active.
        alertDialog.setPositiveButton(R.string.yes) { _, _ ->
            val chats = selectedChats
            if (chats != null) {
                for (chat in chats) {
                    RealmHelper.getInstance().deleteChat(chat.chatId)
                }

                exitActionMode()
            }
        }

        alertDialog.show()
    }

    private fun showExitGroupConfirmation() {
        // Returns silently when offline, so no dialog appears and no feedback is given.
        if (!NetworkUtils.isConnected(this)) {
            return
        }

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.confirmation)
        alertDialog.setMessage(R.string.exit_group)
        alertDialog.setNegativeButton(R.string.no, null)

        alertDialog.setPositiveButton(R.string.yes) { _, _ ->
            val chats = selectedChats

            if (chats != null) {
                for (chat in chats) {
                    // Each exit runs through GroupUtils with its own callback. exitActionMode
                    // below runs right after the calls start, not after they finish.
                    GroupUtils.exitGroup(chat.chatId, SessionUtils.uid, ExitGroupCallback(chat))
                }
                exitActionMode()
            }
        }

        alertDialog.show()
    }

    private fun toggleMuteSelected() {
        val chats = selectedChats

        if (chats != null) {
            for (chat in chats) {
                // Each chat flips its own state. The mute item is hidden when several chats
                // include a muted one, so from the menu this runs only for a single chat or an
                // all-unmuted selection.
                RealmHelper.getInstance().setMuted(chat.chatId, !chat.isMuted)
            }


            exitActionMode()
        }
    }

    override fun requestActionMode(callback: ActionMode.Callback) {
        startActionMode(callback)
    }

    private fun openNewGroup() {
        val intent = Intent(this, NewGroupActivity::class.java)
        startActivity(intent)
    }

    private fun onSearchClicked() {
        if (actionModeActive) {
            exitActionMode()
        }

        // Only sets the flag; the query itself is forwarded by the SearchView listener in
        // onCreateOptionsMenu.
        searchActive = true
    }

    private fun openSettings() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    private fun showBatteryOptimizationDialog() {
        val dialog = BatteryOptimizationDialog(this)
        dialog.setListener(object : BatteryOptimizationDialog.Listener {
            override fun onOpenSettings() {
                val intent = Intent()
                intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                startActivity(intent)
            }

            override fun onDontAskChanged(dontAsk: Boolean) {
                // Stores the user's choice so onCreate skips the dialog on later launches when it
                // is true.
                PrefsUtils.isBatteryOptimizationIgnored = dontAsk
            }
        })

        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()

        // Scoped to this activity, so the statusesLoaded observer below survives configuration
        // changes with the same ViewModel.
        viewModel = ViewModelProviders.of(this, MainViewModelFactory())[MainViewModel::class.java]

        setSupportActionBar(toolbar)

        rotationAnimation = FabRotationHelper(this)
        lifecycleHelper = LifecycleHelper()

        startBackgroundTasks()

        allUsers = RealmHelper.getInstance().allUsers
        // Acts on the current page: a new chat on 0, the status camera on 1 and a new call on 2;
        // other positions do nothing.
        openChatFab!!.setOnClickListener {
            when (currentPage) {
                0 -> {
                    val intent = Intent(this@MainActivity, NewChatActivity::class.java)
                    startActivity(intent)
                }
                1 -> launchStatusCamera()
                2 -> {
                    val intent = Intent(this@MainActivity, NewCallActivity::class.java)
                    startActivity(intent)
                }
            }

        }

        textStatusFab!!.setOnClickListener {
            val intent = Intent(this@MainActivity, TextStatusActivity::class.java)
            // Request code 9145 is matched in onActivityResult to upload the returned text status.
            startActivityForResult(intent, 9145)
        }
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Order matters: search and action mode are closed before the fab is reconfigured
                // for the new page.
                currentPage = position
                //leaving a tab while searching ends the search
                if (searchActive) {
                    closeSearch()
                }

                //in case we changed a tab in action mode,we close it first
                if (isActionModeActive()) {
                    exitActionMode()
                }
                var fabIconRes: Int
                var fragmentIndex: Int
                // Positions other than 0 and 1 fall to the calls page, so any index above 2 is
                // treated as calls.
                when (position) {
                    0 -> {
                        fragmentIndex = 0
                        fabIconRes = R.drawable.ic_chat
                    }
                    1 -> {
                        fragmentIndex = 1
                        fabIconRes = R.drawable.ic_photo_camera
                    }
                    else -> {
                        fragmentIndex = 2
                        fabIconRes = R.drawable.ic_phone
                    }
                }
                if (pagerAdapter!!.getItem(fragmentIndex) != null) {
                    val fragment = pagerAdapter!!.getItem(fragmentIndex) as BaseFragment<*, *>
                    // The status fab expands only if the page has a fab and reports it shown;
                    // setFabBottomMargin then applies the margin and position.
                    val shouldExpand = fragment.hasFloatingButton() && fragment.isFabShown
                    setFabBottomMargin(shouldExpand)
                }

                animateFabRotation(fabIconRes)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        textStatusFab!!.addOnHideAnimationListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            // After the status fab finishes hiding, it slides to the new-chat fab's y so that the
            // next show starts from there.
            override fun onAnimationEnd(animator: Animator) {
                val y = openChatFab!!.y
                textStatusFab!!.animate().y(y).start()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })

        if (!PrefsUtils.isVersionSaved)
            // Writes the device id under this user's "ver" child. The saved flag is set only in
            // VersionSavedListener on success, so a failed write is retried on the next onCreate.
            FireConstants.mainRef.child(SessionUtils.uid!!).child("ver").setValue(DeviceIdUtils.getDeviceId(this)).addOnSuccessListener(VersionSavedListener())

        if (!PrefsUtils.isCallingServiceStarted) {
            val intent = Intent(this, CallingService::class.java)
            // Started only while the calling-service preference is false, with the "start-sinch"
            // extra set to true.
            intent.putExtra("start-sinch", true)
            startService(intent)
        }

        if (!PrefsUtils.isUserRecordSaved) {
            RealmHelper.getInstance().save(UserRecord(SessionUtils.uid, SessionUtils.getPhone()))
            // The flag is set right after the local save, so the record is written at most once
            // per install unless the preference is cleared.
            PrefsUtils.isUserRecordSaved = true
        }

        //check if battery optimization is enabled on android 6.0+
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            val powerManager = getSystemService(PowerManager::class.java)
            val isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName)

            if (!isIgnoringBatteryOptimizations && !PrefsUtils.isBatteryOptimizationIgnored) {
                showBatteryOptimizationDialog()
            }
        }

        viewModel.statusesLoaded.observe(this, Observer {
            (pagerAdapter?.getItem(1) as? StatusFragment)?.refreshSafely()
        })
    }


    @SuppressLint("RestrictedApi")
    private fun animateFabRotation(toIcon: Int) {
        //rotate the fab while its icon changes
        val anim = rotationAnimation.createRotateAnimation(toIcon)

        openChatFab!!.startAnimation(anim)

    }

    private fun launchStatusCamera() {
        val intent = Intent(this@MainActivity, CameraActivity::class.java)
        intent.putExtra("camera-view-show-pick-image", true)
        intent.putExtra("isStatus", true)
        // Request code 9514 sends the camera result to StatusFragment.handleActivityResult
        // whatever its result code.
        startActivityForResult(intent, 9514)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val statusFragment = pagerAdapter?.getItem(1) as StatusFragment

        // Camera results (9514) are forwarded regardless of resultCode. Edited images (52) and
        // text statuses (9145) are handled only on RESULT_OK, and their extras are read with !!.
        if (requestCode == 9514) {
            statusFragment.handleActivityResult(resultCode, data)
        } else if (requestCode == 52 && resultCode == Activity.RESULT_OK) {
            val path = data!!.getStringExtra("EXTRA_EDITED_PATH")
            statusFragment.sendImage(path)

        } else if (requestCode == 9145 && resultCode == Activity.RESULT_OK) {
            val textStatus = data!!.getParcelableExtra<TextStatus>("extra-text-status")
            statusFragment.uploadTextStatus(textStatus)
        }
    }


    override fun onBackPressed() {
        // Back closes, in priority order: action mode, then search, then nested calls navigation;
        // only then does the activity's default handling run.
        if (actionModeActive) {
            exitActionMode()
        } else if (searchActive) {
            closeSearch()
        } else {
            val callsFragment = pagerAdapter!!.getItem(2) as CallsFragment
            if (!callsFragment.isInRootState)
                callsFragment.goBackToRoot()
            else//in root state, use the default back handling
                super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        val searchItem = menu.findItem(R.id.search_item)
        // The search item's action view is assumed to be a SearchView; any other type throws here.
        searchView = searchItem.actionView as SearchView


        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                (pagerAdapter?.getItem(currentPage) as? BaseFragment<*, *>)?.filterStatuses(s)
                return false
            }
        })
        searchView!!.setOnCloseListener {
            closeSearch()
            // Returning true consumes the close so the SearchView does not also clear itself by
            // default.
            true
        }
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                // Returning true lets the item expand; collapsing also ends the search below.
                return true
            }

            override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                closeSearch()
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.settings_item -> openSettings()

            R.id.menu_item_mute -> toggleMuteSelected()

            R.id.menu_item_delete -> showDeleteConfirmation()

            R.id.search_item -> onSearchClicked()

            R.id.new_group_item -> openNewGroup()

            R.id.invite_item -> {
                val inviteIntent = IntentUtils.createInviteIntent(this)
                startActivity(inviteIntent)

            }

            R.id.exit_group_item -> showExitGroupConfirmation()

            R.id.new_broadcast_item -> {
                val intent = Intent(this, NewGroupActivity::class.java)
                intent.putExtra("isBroadcast", true)
                startActivity(intent)
            }
        }
        // Every handled item still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }


    override fun onPause() {
        super.onPause()
        // Called on every pause; onCreate is where the helper is created, and a pause before that
        // would throw on !!.
        lifecycleHelper!!.release()
    }


    /**
     * Holds the chat so the callback knows which group to update once GroupUtils reports back.
     */
    private class ExitGroupCallback(private val chat: Chat) : GroupUtils.GroupCallback {
        override fun onConfirmed(isConfirmed: Boolean) {
            // Removes the group locally and records a LEFT group event for the current user on the
            // chat's user.
            RealmHelper.getInstance().leaveGroup(chat.chatId)
            GroupEvent(SessionUtils.uid, GroupEvent.LEFT, null).createGroupEvent(chat.user, null)
        }
    }


    private class VersionSavedListener : OnSuccessListener<Void> {
        override fun onSuccess(aVoid: Void?) {
            // Setting the flag only on success keeps the version write in onCreate running until
            // it succeeds once.
            PrefsUtils.isVersionSaved = true
        }
    }

    companion object
}
