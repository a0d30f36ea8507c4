/*
 * Builds and fires intents that hand a query to another installed app, matched by an action plus a
 * custom category. Each static factory fixes the action, category, market link and not-installed
 * message for one target. launch() then tries to start a matching activity; if none exists, it
 * shows a dialog whose Install button opens the market link. All fields are final, so one instance
 * can be launched again with the same query and target.
 */
package net.garrario.android.translator;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The class to invoke external search applications. If the application is
 * not installed, the user is offered to install it from the market.
 */
public class ExternalSearchLauncher {
    /**
     * Used to start the activity and to build the fallback dialog and toast, so it must be able to
     * show UI.
     */
    protected final Context context;
    /**
     * Sent under two extra keys in launch(); nothing checks it for null or empty.
     */
    protected final String query;
    /**
     * The cross-search factory uses ACTION_WEB_SEARCH; every translator factory uses
     * ACTION_SEARCH.
     */
    protected final String action;
    /**
     * Every entry is added as an intent category, and Android matches only activities whose
     * filters declare all of them; null adds no category.
     */
    protected final String[] categories;
    /**
     * Opened with ACTION_VIEW only when the user taps Install in the fallback dialog.
     */
    protected final String marketUrl;
    /**
     * Dialog text, resolved from a string resource when the factory builds the launcher.
     */
    protected final String notInstalledMessage;

    /**
     * Protected, so outside code picks a target through the factories or a subclass.
     */
    protected ExternalSearchLauncher(String query, Context context,
            String action, String[] categories, String marketUrl,
            String notInstalledMessage) {
        this.query = query;
        this.context = context;
        this.action = action;
        this.categories = categories;
        this.marketUrl = marketUrl;
        this.notInstalledMessage = notInstalledMessage;
    }

    /**
     * The message resource is read here, so context must not be null when calling a factory, even
     * though launch() tolerates a null context.
     */
    public static ExternalSearchLauncher createCrossSearch(String query,
            Context context) {
        return new ExternalSearchLauncher(query, context,
                Intent.ACTION_WEB_SEARCH,
                new String[] { "net.garrario.intent.SEARCH_GENERAL" },
                "market://details?id=net.garrario.android.xrosssearch.free",
                context.getString(R.string.msg_not_installed_cross_search_free));
    }

    /**
     * The translator factories differ only in category, market package and message resource; a new
     * language needs its own set of all three.
     */
    public static ExternalSearchLauncher createJapaneseKorean(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_KOREAN" },
                "market://details?id=net.garrario.android.translators.koja",
                context.getString(R.string.msg_not_installed_translator_koja));
    }

    public static ExternalSearchLauncher createJapaneseEnglish(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_ENGLISH" },
                "market://details?id=net.garrario.android.translators.enja",
                context.getString(R.string.msg_not_installed_translator_enja));
    }

    public static ExternalSearchLauncher createJapaneseChinese(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_CHINESE" },
                "market://details?id=net.garrario.android.translators.zhja",
                context.getString(R.string.msg_not_installed_translator_zhja));
    }

    public static ExternalSearchLauncher createJapaneseGerman(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_GERMAN" },
                "market://details?id=net.garrario.android.translators.deja",
                context.getString(R.string.msg_not_installed_translator_deja));
    }

    public static ExternalSearchLauncher createJapaneseFrench(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_FRENCH" },
                "market://details?id=net.garrario.android.translators.frja",
                context.getString(R.string.msg_not_installed_translator_frja));
    }

    public static ExternalSearchLauncher createJapaneseItalian(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_ITALIAN" },
                "market://details?id=net.garrario.android.translators.itja",
                context.getString(R.string.msg_not_installed_translator_itja));
    }

    public static ExternalSearchLauncher createJapaneseSpanish(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_SPANISH" },
                "market://details?id=net.garrario.android.translators.esja",
                context.getString(R.string.msg_not_installed_translator_esja));
    }

    public static ExternalSearchLauncher createJapanesePortuguese(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_PORTUGUESE" },
                "market://details?id=net.garrario.android.translators.ptja",
                context.getString(R.string.msg_not_installed_translator_ptja));
    }

    public static ExternalSearchLauncher createJapaneseRussian(String query,
            Context context) {
        return new ExternalSearchLauncher(
                query,
                context,
                Intent.ACTION_SEARCH,
                new String[] { "net.garrario.intent.TRANSLATE_JAPANESE_RUSSIAN" },
                "market://details?id=net.garrario.android.translators.ruja",
                context.getString(R.string.msg_not_installed_translator_ruja));
    }

    /**
     * Returns true only when an activity was started. False covers both a null context and the
     * not-installed case, where the dialog is already showing when it returns.
     */
    public boolean launch() {
        // Without a context neither the intent nor the dialog can be shown, so it gives up without
        // any message.
        if (context == null)
            return false;

        final Intent intent = new Intent(action);
        if (categories != null) {
            for (String category : categories) {
                intent.addCategory(category);
            }
        }
        // The query goes under both SearchManager.QUERY and EXTRA_TEXT, so a receiver reading
        // either key gets it.
        intent.putExtra(SearchManager.QUERY, query);
        intent.putExtra(Intent.EXTRA_TEXT, query);
        // NEW_DOCUMENT asks the system to open the target in its own document task rather than on
        // top of this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        // ActivityNotFoundException means no installed activity matches the action and all
        // categories; execution then falls through to the install offer.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(notInstalledMessage);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(android.R.string.dialog_alert_title);
        // Install opens marketUrl; if no app handles that link, a short toast is shown instead.
        alert.setPositiveButton(R.string.btn_install, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent marketIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(marketUrl));
                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.err_unsupported_operaion,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel has no listener, and the dialog is cancelable, so both Cancel and Back simply
        // close it.
        alert.setNegativeButton(R.string.button_cancel, null);
        alert.setCancelable(true);
        alert.show();

        return false;
    }
}
