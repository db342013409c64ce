/*
 * Shows a forum module's account screen as two cards, one with account actions that depend on the
 * sign-in state and forum permissions and one with forum-wide links. onActivityCreated reads the
 * module id from the arguments, fetches the ForumSession, hides both card views and starts
 * LoadCardsTask. That task loads forum info and the user only when the session lacks them, then
 * builds fresh AccountLinksCard and ForumLinksCard content from the session and fades out the
 * progress bar. The refresh menu item and a result with request code 111 rerun the same task,
 * while row clicks map each item's actionKey to an activity started with the module id. Sign-out
 * clears the session user and stored credentials, then SignOutTask refreshes the session and
 * clears the data store's copies.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.total.liverpool.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener. The inner card classes read the fragment's fields
 * directly, so moduleId, appContext and session must be set before any card is built or clicked.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated and passed under the same extra
     * name to every activity started from this screen.
     */
    protected long moduleId;
    /**
     * Set in onCreate. It supplies the theme settings, forumDataStore and credentialStore, and it
     * is also the Context used to build cards and start activities.
     */
    protected ApplicationContext appContext;
    /**
     * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it, so a submit relies on the
     * menu having been created first.
     */
    protected MenuItem searchItem = null;
    private android.support.v7.widget.SearchView searchView;
    /**
     * The most recently started load; the refresh handler checks its status so a second load is
     * not started while one is running.
     */
    private LoadCardsTask loadTask;
    private CardViewNative forumCard;
    /**
     * Shared by the cards' row builders and click handlers. Rows are computed when a card is
     * built, so later session changes show only after the cards are rebuilt.
     */
    private ForumSession session;
    private CardViewNative accountCard;

    /**
     * Because Android recreates fragments through this constructor, the module id has to arrive in
     * the arguments bundle under "ARG_MODULE_ID" rather than as a constructor parameter.
     */
    public ForumAccountFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the system never invokes onCreateOptionsMenu or onOptionsItemSelected
        // here, so neither search nor refresh would appear.
        this.setHasOptionsMenu(true);
        // The cast assumes the application object is an ApplicationContext; any other application
        // class throws ClassCastException here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Only the exact string "DARK" selects the dark layout; every other theme value falls
        // through to the light one.
        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
            rootView = inflater.inflate(
                    R.layout.forum_account_dark, null);
        } else {
            rootView = inflater.inflate(
                    R.layout.forum_account_light, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong yields 0 when the key is absent, so a missing argument silently selects
        // module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Fetched once per activity creation; the cards and both background tasks all read and
        // change this same object.
        session = appContext.forumDataStore.getSession(moduleId);

        // Both card views are looked up on the activity and hidden until the first load finishes,
        // so no empty card frames show while loading.
        accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // load card
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            searchItem = menu.findItem(R.id.menu_search);

            // Search is hidden when the session allows neither searching nor has a signed-in user,
            // or when the host is not MainActivity. For example, a guest on a forum where
            // canSearch is false sees no search item, while a signed-in user sees it even without
            // search permission.
            if ((!session.canSearch() && !session.isSignedIn()) || !(getActivity() instanceof MainActivity)){
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);

                // The action view is cast to the support-library SearchView, so the menu resource
                // must declare that class for this item.
                searchView = (android.support.v7.widget.SearchView) searchItem.getActionView();

                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));

                    // The searchable configuration comes from the host activity's component; when
                    // no SearchManager is returned the view is left without it but still gets its
                    // listeners.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
                // When ColorUtils.pickContrast picks white for the action-bar colour the white
                // icons are used, otherwise the black ones. The refresh icon is only set in this
                // branch, so it keeps the menu resource's icon when search is hidden.
                if (ColorUtils.pickContrast(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            // Covers menu lookups and Color.parseColor, which throws IllegalArgumentException on a
            // malformed colour string, so a bad theme value is logged instead of crashing the
            // screen.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none exists or the last one is no longer RUNNING;
                // taps during a load are ignored.
                if (loadTask == null || loadTask.status != BackgroundTask.Status.RUNNING) {
                    // refresh
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }

        // The superclass result is returned even for the handled refresh item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // Request code 111 rebuilds the cards from the session; every other code is left to the
        // superclass.
        if (requestCode == 111) {
            // refresh
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView run its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // start search activity
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        // The search screen receives the same module id along with the raw query text.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        // Collapsing after launching closes the search field, so it is not left open when the user
        // returns.
        searchItem.collapseActionView();

        // True marks the submit as handled, so SearchView does not also launch its own search
        // intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // False leaves text changes to SearchView's default handling, such as suggestions.
        return false;
    }

    /**
     * An animation only changes how a view is drawn, not its visibility, so this listener sets the
     * bar to GONE when the fade-out ends; without it the bar would reappear once the animation
     * finished.
     */
    final class HideProgressListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Card listing account actions. Its rows and header are recomputed from the session every time
     * a new instance is built in LoadCardsTask.
     */
    public final class AccountLinksCard
            extends it.gmariotti.cardslib.library.prototypes.a_2 {

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public AccountLinksCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // create header
            AccountHeader header;
            // The signed-in user's name and avatar are used only when the name is non-empty;
            // otherwise the title is the generic account string and avatarUrl stays null, so
            // AccountHeader shows the theme's default avatar.
            header = new AccountHeader(v);
            if (session.isSignedIn() && !TextUtils.isEmpty(session.user.userName)) {
                header.A = session.user.userName;
                header.avatarUrl = session.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }

            return header;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // A new list on every call, and the order of the checks fixes the row order. A
            // signed-in user who may message and start conversations gets Messages, Conversations,
            // Profile, Sign out; a guest on a forum whose signUpEnabled is "1" gets Sign in, Sign
            // up.
            items = new ArrayList<>();

            if (!session.isSignedIn()) {
                // signin
                AccountLinkItem SignInItem = new AccountLinkItem(this);
                SignInItem.label = getString(R.string.sign_in);
                SignInItem.actionKey = "SIGNIN";
                SignInItem.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(SignInItem);
            }

            // Sign-up needs loaded forum info with signUpEnabled exactly "1"; if info is null, for
            // example after a failed load, the row is omitted.
            if (!session.isSignedIn() && session.info != null && session.info.signUpEnabled != null
                    && session.info.signUpEnabled.equals("1")) {
                // signup
                AccountLinkItem SignUpItem = new AccountLinkItem(this);
                SignUpItem.label = getString(R.string.sign_up);
                SignUpItem.actionKey = "SIGNUP";
                SignUpItem.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(SignUpItem);
            }

            if (session.isSignedIn() && session.canSendMessages()) {
                // Messages
                AccountLinkItem MessagesItem = new AccountLinkItem(this);
                MessagesItem.label = getString(R.string.messages);
                MessagesItem.actionKey = "MESSAGE";
                MessagesItem.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(MessagesItem);
            }

            if (session.isSignedIn() && session.canStartConversations()) {
                // Conversation
                AccountLinkItem ConversationItem = new AccountLinkItem(this);
                ConversationItem.label = getString(R.string.conversations);
                ConversationItem.actionKey = "CONVERSATION";
                ConversationItem.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(ConversationItem);
            }

            if (session.isSignedIn()) {
                // profile
                AccountLinkItem ProfileItem = new AccountLinkItem(this);
                ProfileItem.label = getString(R.string.profile);
                ProfileItem.actionKey = "PROFILE";
                ProfileItem.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(ProfileItem);
            }

            if (session.isSignedIn()) {
                // sign out
                AccountLinkItem SignOutItem = new AccountLinkItem(this);
                SignOutItem.label = getString(R.string.sign_out);
                SignOutItem.actionKey = "SIGNOUT";
                SignOutItem.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(SignOutItem);
            }

            return items;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {
            // value is never assigned for the rows built in this file, so row_value receives null,
            // which a TextView shows as empty text.
            TextView textView1 = convertView.findViewById(R.id.row_label);
            TextView textView2 = convertView.findViewById(R.id.row_value);
            ImageView imageView = convertView.findViewById(R.id.icon);

            AccountLinkItem cardItem = (AccountLinkItem) card;

            textView1.setText(cardItem.label);
            textView2.setText(cardItem.value);
            imageView.setImageResource(cardItem.iconResId);
            // Every icon gets the same fixed ARGB tint, with alpha 200 of 255, regardless of
            // theme.
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public int d() {
            // return the view assigned
            if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                // The row layout follows the same "DARK" check as the fragment's root layout, so
                // rows match the surrounding card.
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * A row holding a label, an icon and an actionKey. The click listener registered in its
         * constructor chooses the action from the actionKey alone.
         */
        public final class AccountLinkItem
                extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

            public int iconResId;
            public String value;
            public String label;
            public String actionKey;

            public AccountLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                // on click listener
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 c2) {
                        // The clicked row is cast back to AccountLinkItem to read its actionKey.
                        final AccountLinkItem item = (AccountLinkItem) c2;
                        // Keys are compared with equals on actionKey, so it must be non-null; a
                        // key with no matching branch does nothing.
                        if (item.actionKey.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.actionKey.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.actionKey.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.actionKey.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.actionKey.equals("PROFILE")) {
                            // The session can lose its user after the rows were built, because
                            // sign-out sets session.user to null without rebuilding the card, so
                            // this check keeps session.user from being read when it is null.
                            if (session.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", session.user.userName);
                                intent.putExtra("ARG_USER_ID", session.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.actionKey.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 3, so the result
                            // is delivered to the activity's onActivityResult, not directly to
                            // this fragment's.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.actionKey.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up is likewise started through the host activity, with request
                            // code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.actionKey.equals("SIGNOUT")) {
                            // Nothing changes until the user confirms; the "no" button has no
                            // listener and only closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The user and the stored credentials are cleared on
                                            // the UI thread first. SignOutTask then refreshes the
                                            // session and clears the data store's user name and
                                            // password, so LoadCardsTask finds no credentials to
                                            // load a user with.
                                            session.user = null;
                                            appContext.credentialStore.setUserName(session, null);
                                            appContext.credentialStore.setPassword(session, null);
                                            // The host is cast to MainActivity right after the
                                            // task starts, so sign-out assumes that host in order
                                            // to refresh its menu.
                                            SignOutTask signOutTask = new SignOutTask();
                                            signOutTask.execute();
                                            ((MainActivity) getActivity()).refreshMenu();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }

        /**
         * Header for the account card. It binds an avatar image and a themed title into the header
         * layout it passes to its superclass.
         */
        public final class AccountHeader
                extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                // A null view returns before any lookup, and each child view is checked
                // separately, so a layout missing either child still binds the other.
                if (view == null) return;

                SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);

                if (imageView != null) {
                    try {
                        // An empty or null avatarUrl loads the theme's bundled default avatar; any
                        // other value is parsed as a URI and loaded from that source. Reusing the
                        // old controller lets Fresco update the existing view, and animated images
                        // do not start on their own.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController())
                                        .build());
                            } else {
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController())
                                        .build());
                            }
                        } else {
                            imageView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(imageView.getController())
                                    .build());
                        }
                    } catch (Exception ex) {
                        // A bad URI or controller failure is logged, and the title below is still
                        // set.
                        ErrorLogger.log(ex);
                    }
                }

                TextView textView = view.findViewById(R.id.card_header_title);
                if (textView != null) {
                    // A, as set when AccountLinksCard builds this header, becomes the title,
                    // coloured from the theme's title colour resource.
                    textView.setText(A);
                    if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                        textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Card with forum-wide links. It mirrors AccountLinksCard's structure but has a fixed title
     * and no avatar.
     */
    public final class ForumLinksCard
            extends it.gmariotti.cardslib.library.prototypes.a_2 {

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // create header
            ForumLinksHeader header;
            // Only the title is set; avatarUrl is never assigned here, so ForumLinksHeader hides
            // its icon.
            header = new ForumLinksHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // People needs loaded info and an enabled user list, plus either guestCanViewUsers
            // equal to "1" or a signed-in user. A guest on a forum with guestCanViewUsers "0" sees
            // only Statistics, which is always added, so the list is never empty.
            items = new ArrayList<>();

            // People: shown when guests may view users or the user is signed in
            if (session.info != null && !session.isUserListDisabled()
                    && ((session.info.guestCanViewUsers != null && session.info.guestCanViewUsers.equals("1"))
                    || session.isSignedIn())) {
                ForumLinkItem PeopleItem = new ForumLinkItem(this);
                PeopleItem.label = getString(R.string.people);
                PeopleItem.actionKey = "PEOPLE";
                PeopleItem.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(PeopleItem);
            }

            // Stats
            ForumLinkItem StatsItem = new ForumLinkItem(this);
            StatsItem.label = getString(R.string.statistics);
            StatsItem.actionKey = "STATISTICS";
            StatsItem.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(StatsItem);

            return items;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {
            // Same binding as the account rows: value is never set here, so row_value stays empty.
            TextView textView1 = convertView.findViewById(R.id.row_label);
            TextView textView2 = convertView.findViewById(R.id.row_value);
            ImageView imageView = convertView.findViewById(R.id.icon);

            ForumLinkItem cardItem = (ForumLinkItem) card;

            textView1.setText(cardItem.label);
            textView2.setText(cardItem.value);
            imageView.setImageResource(cardItem.iconResId);
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public int d() {
            // return the view assigned
            if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Header for the forum card, bound the same way as AccountHeader except that there is no
         * default avatar.
         */
        public final class ForumLinksHeader
                extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;

            public ForumLinksHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(View view) {
                if (view == null) return;

                SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);

                if (imageView != null) {
                    // With no avatar URL the icon is removed from the layout instead of showing a
                    // default, unlike AccountHeader.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        try {
                            imageView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(imageView.getController())
                                    .build());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView textView = view.findViewById(R.id.card_header_title);
                if (textView != null) {
                    textView.setText(A);
                    if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                        textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        public final class ForumLinkItem
                extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String value;
            public String label;
            public int iconResId;
            public String actionKey;

            public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                // on click listener
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 c2) {
                        // Only STATISTICS and PEOPLE are handled; any other key does nothing.
                        final ForumLinkItem item = (ForumLinkItem) c2;
                        if (item.actionKey.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.actionKey.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads only what the session is missing, then rebuilds both cards. Each refresh or result
     * creates a new instance rather than rerunning an old one.
     */
    private class LoadCardsTask extends BackgroundTask {
        @Override
        protected Object doInBackground() {
            return loadData();
        }

        private Boolean loadData() {
            try {
                // load info
                if (session.info == null) {
                    appContext.forumDataStore.loadInfo(moduleId);
                }

                // load user
                if (session.user == null) {
                    // When the data store has no credentials, the values saved in credentialStore
                    // for this session are copied into it before loading the user. After sign-out
                    // these are null, which both stores receive as is.
                    if (!appContext.forumDataStore.hasCredentials()) {
                        // load default credentials
                        String username = appContext.credentialStore.getUserName(session);
                        String password = appContext.credentialStore.getPassword(session);
                        appContext.forumDataStore.saveCredentials(username, password);
                    }
                    appContext.forumDataStore.loadUser(moduleId);
                }

                // The true or false result is not read by onPostExecute; the cards are rebuilt
                // either way from whatever the session holds.
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPreExecute() {
            // show the progress bar while loading
            try {
                // getView returns null before the view exists, and the resulting exception is
                // caught and logged rather than stopping the load.
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Ensure our UI is showing correctly
            if (isAdded()) {

                // Fresh content is built for each load so rows reflect the current session. The
                // first load attaches it with setCard; later loads hand it to the existing view
                // through a(...).
                AccountLinksCard accountCardContent = new AccountLinksCard(appContext);
                accountCardContent.w();

                if (accountCard.getCard() == null) {
                    accountCard.setCard(accountCardContent);
                } else {
                    accountCard.a(accountCardContent);
                }
                accountCard.setVisibility(View.VISIBLE);

                ForumLinksCard forumCardContent = new ForumLinksCard(appContext);
                forumCardContent.w();

                if (forumCard.getCard() == null) {
                    forumCard.setCard(forumCardContent);
                } else {
                    forumCard.a(forumCardContent);
                }
                // Cards are shown only after both have new content, which undoes the GONE set in
                // onActivityCreated.
                forumCard.setVisibility(View.VISIBLE);

                try {
                    if (getView() != null) {
                        ProgressBar progressBar = getView().findViewById(R.id.progress);
                        // The bar fades out instead of vanishing; HideProgressListener sets it to
                        // GONE when the animation ends.
                        Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOutAnim.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(fadeOutAnim);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }


    }

    /**
     * Second half of sign-out: refreshes the session for this module and clears the user name and
     * password held by forumDataStore.
     */
    private class SignOutTask extends BackgroundTask {
        private boolean loaded;

        @Override
        protected Object doInBackground() {
            // The data store's credentials are cleared only after the refresh call has returned.
            loaded = appContext.forumDataStore.refreshSession(moduleId);
            appContext.forumDataStore.userName = null;
            appContext.forumDataStore.password = null;
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
}
