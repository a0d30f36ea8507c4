/*
 * Checks the provider from ProviderLoader and its engines against fixed expectations. These cover
 * the language mode each engine derives from stored preferences, the query and start URLs it
 * builds, and the provider's number-to-engine mapping and package names. The direction lives in
 * default shared preferences under the pair and traditional-flag keys. direction() writes it
 * before an engine reads it, and a test that sets nothing sees the default mode.
 */
package net.garrario.android.translator.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.garrario.android.language.JapaneseLanguage;
import net.garrario.android.translator.ProviderLoader;
import net.garrario.android.translator.TranslationProvider;
import net.garrario.android.translator.Translator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider, its engines, and the URL each one builds for a direction. */
@RunWith(RobolectricTestRunner.class)
public class EnginesTest {
    /**
     * Default shared preferences of Robolectric's application, fetched again before each test.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void direction(String pair, boolean traditional) {
        // commit writes synchronously, so the engine's next read sees the new direction.
        prefs.edit().putString("_TRANSLATE_LANG_PAIR", pair).putBoolean("_PREFER_TRADITIONA_CHINESE", traditional).commit();
    }

    @Test
    public void languageModeFollowsThePairAndTheTraditionalFlag() {
        TranslatorEngine engine = new GoogleTran();
        // With nothing stored, the mode is 31. Each of the four combinations below gives a
        // different value.
        assertEquals(31, engine.getLanguageMode(prefs));
        direction("ja_zh", true);
        assertEquals(30, engine.getLanguageMode(prefs));
        direction("zh_ja", true);
        assertEquals(32, engine.getLanguageMode(prefs));
        direction("zh_ja", false);
        assertEquals(33, engine.getLanguageMode(prefs));
    }

    @Test
    public void eachEngineBuildsItsUrlWithItsEncoding() {
        direction("zh_ja", true);
        // The space shows each engine's encoding: some expected URLs have "+", others "%20".
        String text = "a b";
        String[][] expected = {
            {"Dictionary.com:tran:zhja", "http://translate.reference.com/translate?src=zh-TW&dst=ja&query=a+b"},
            {"Excite.co.jp:tran:zhja", "http://www.excite.co.jp/world/chinese/?reverse_option=yes&wb_lp=CHJA&big5=yes&before=a+b&t=chinese"},
            {"Google.com:trans:zhja", "https://translate.google.com/#zh-TW/ja/a+b"},
            {"So-net.ne.jp:tran:zhja", "http://www.so-net.ne.jp/translation/cgi-bin/text.cgi?text=a+b&language=CJ"},
            {"Fresheye.com:tran", "http://mt.fresheye.com/ft_cjresult.cgi?gen_text=a+b&charset=big5&cjjc=ch&dic1=eco"},
            {"Weblio.jp:tran:zhja", "http://translate.weblio.jp/chinese/?lp=CJ&lpf=CJ&originalText=a+b"},
            {"Weblio.jp:dict:zhja", "http://cjjc.weblio.jp/content/a+b"},
            {"yandex.com:trans", "https://translate.yandex.com/?text=a%20b&lang=zh-ja"},
            {"bing.com:trans", "http://www.bing.com/translator/?from=zh-CHT&to=ja&text=a%20b"},
            {"baidu.com:tran", "http://translate.baidu.com/#cht/jp/a%20b"},
        };
        // Engines are checked by position, so the provider's array order must match the expected
        // rows.
        Translator[] all = ProviderLoader.getProvider().getTranslators();
        assertEquals(expected.length, all.length);
        for (int i = 0; i < all.length; i++) {
            assertEquals(expected[i][0], all[i].getId());
            assertEquals(expected[i][0], expected[i][1], all[i].getQueryUrl(text, prefs));
            // Looking up each id must give the same class back, so ids round-trip.
            assertEquals(all[i].getClass(), Translator.getById(expected[i][0]).getClass());
        }
    }

    @Test
    public void startPagesWithoutText() {
        direction("zh_ja", false);
        // With the flag off, several URLs use simplified codes. Some expected start URLs name the
        // languages in the opposite order to the pair.
        assertEquals("https://translate.google.com/#zh-CN/ja/", new GoogleTran().getStartUrl(prefs));
        assertEquals("http://www.excite.co.jp/world/chinese/?wb_lp=CHJA&big5=no&before=", new ExciteTran().getStartUrl(prefs));
        assertEquals("http://translate.reference.com/translate?src=zh-CN&dst=ja", new DictionaryComTran().getStartUrl(prefs));
        assertEquals("http://translate.baidu.com/#zh/jp/", new BaiduTran().getStartUrl(prefs));
        assertEquals("http://www.bing.com/translator/?from=ja&to=zh-CHS", new BingTran().getStartUrl(prefs));
        assertEquals("https://translate.yandex.com/?lang=ja-zh", new YandexTran().getStartUrl(prefs));
    }

    @Test
    public void providerMapsEngineNumbersAndNamesItsPackages() {
        TranslationProvider provider = ProviderLoader.getProvider();
        assertTrue(provider instanceof JapaneseLanguage);
        // Engine numbers 0 to 7 map to these ids by index. One id appears three times, so several
        // numbers share an engine.
        String[] ids = {"bing.com:trans", "Google.com:trans:zhja", "Excite.co.jp:tran:zhja", "Weblio.jp:tran:zhja",
            "bing.com:trans", "baidu.com:tran", "Fresheye.com:tran", "bing.com:trans"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], provider.getTranslator(i).getId());
        }
        assertEquals("ja_zh", provider.getPairKey());
        assertEquals("zh_ja", provider.getReversePairKey());
        assertEquals("net.garrario.android.translators.text.zhja.remove_ads", provider.getRemoveAdsPackage());
        assertEquals("market://details?id=net.garrario.android.translators.text.zhja.remove_ads", provider.getMarketUri());
        assertEquals("net.garrario.android.translators.text.zhja.suggestions/default", provider.getSuggestionsUri());
    }

    @Test
    public void japaneseMeansKanaHereButKanaOrIdeographsInTheBaseClass() {
        TranslationProvider provider = ProviderLoader.getProvider();
        // Implements only what it must, leaving containsJapanese as TranslationProvider defines
        // it, to compare with the provider's own version.
        TranslationProvider base = new TranslationProvider() {
            public String getSourceCode() { return "ja"; }
            public String getTargetCode() { return "zh"; }
            public boolean supportsSource(java.util.Set<String> categories) { return false; }
            public boolean supportsTarget(java.util.Set<String> categories) { return false; }
            public Translator getTranslator(int type) { return null; }
            public Translator[] getTranslators() { return null; }
        };
        // The provider needs kana: kanji with katakana counts, ideographs alone do not, and null
        // gives false rather than throwing.
        assertTrue(provider.containsJapanese("漢字とカタカナ"));
        assertFalse(provider.containsJapanese("你好"));
        assertFalse(provider.containsJapanese(null));
        // The base version counts ideographs alone as Japanese, but Latin letters and the empty
        // string as not.
        assertTrue(base.containsJapanese("你好"));
        assertFalse(base.containsJapanese("hello"));
        assertFalse(base.containsJapanese(""));
    }
}
