/*
 * Answers Japanese-to-Chinese translation requests: it accepts intents whose categories name
 * Japanese as the source or Chinese as the target, and it reports the language codes "ja" and
 * "zh". It builds translator engines on demand, either one engine for a numeric selection or a new
 * array of ten engines. It also offers a kana-based test of whether text is Japanese. No state is
 * kept between calls.
 */
package net.garrario.android.language;

import android.text.TextUtils;

import java.util.Set;

import net.garrario.android.translator.Translator;
import net.garrario.android.translator.TranslationProvider;
import net.garrario.android.translator.engines.BaiduTran;
import net.garrario.android.translator.engines.BingTran;
import net.garrario.android.translator.engines.DictionaryComTran;
import net.garrario.android.translator.engines.ExciteTran;
import net.garrario.android.translator.engines.FreshEyeTran;
import net.garrario.android.translator.engines.GoogleTran;
import net.garrario.android.translator.engines.SonetTran;
import net.garrario.android.translator.engines.TranslatorEngine;
import net.garrario.android.translator.engines.WeblioDict;
import net.garrario.android.translator.engines.WeblioTran;
import net.garrario.android.translator.engines.YandexTran;

public class JapaneseLanguage extends TranslationProvider
{
  @Override
  public boolean supportsSource(Set<String> categories)
  {
    // Either category is enough; supportsTarget below likewise accepts either of its two
    // categories.
    return categories.contains("net.garrario.intent.TRANSLATE_JAPANESE")
        || categories.contains("net.garrario.intent.TRANSLATE_JAPANESE_CHINESE");
  }

  @Override
  public boolean supportsTarget(Set<String> categories)
  {
    return categories.contains("net.garrario.intent.TRANSLATE_CHINESE")
        || categories.contains("net.garrario.intent.TRANSLATE_CHINESE_JAPANESE");
  }

  @Override
  public String getSourceCode()
  {
    return "ja";
  }

  @Override
  public String getTargetCode()
  {
    return "zh";
  }

  @Override
  public Translator getTranslator(int selectedEngine)
  {
    TranslatorEngine translator;
    // Selections 1 to 6 each map to a fixed engine; any other value, including 0 or a negative
    // number, takes the default, so both 4 and 99 give BingTran.
    switch (selectedEngine)
    {
    case 1:
      translator = new GoogleTran();
      break;
    case 2:
      translator = new ExciteTran();
      break;
    case 3:
      translator = new WeblioTran();
      break;
    case 4:
      translator = new BingTran();
      break;
    case 5:
      translator = new BaiduTran();
      break;
    case 6:
      translator = new FreshEyeTran();
      break;

    default:
      translator = new BingTran();
      break;
    }
    return translator;
  }

  @Override
  public Translator[] getTranslators()
  {
    // Each call creates new instances. The array includes engines such as DictionaryComTran,
    // SonetTran, WeblioDict and YandexTran, which getTranslator cannot return for any selection.
    return new Translator[] { new DictionaryComTran(), new ExciteTran(), new GoogleTran(),
        new SonetTran(),
        new FreshEyeTran(), new WeblioTran(), new WeblioDict(),
        new YandexTran(),
        new BingTran(), new BaiduTran() };
  }

  @Override
  public boolean requiresNetwork()
  {
    return true;
  }

  @Override
  public boolean containsJapanese(String text)
  {
    // Rough check: any Hiragana or Katakana character counts as Japanese.
    boolean containsJapanese = false;
    // Null or empty text returns false without scanning.
    if (!TextUtils.isEmpty(text))
    {
      for (int i = 0; i < text.length(); ++i)
      {
        // Stops at the first Hiragana or Katakana char. Text made only of kanji, such as "漢字",
        // lies in the CJK ideographs block and so returns false.
        Character.UnicodeBlock block = Character.UnicodeBlock.of((text.charAt(i)));
        if (Character.UnicodeBlock.HIRAGANA.equals(block) || Character.UnicodeBlock.KATAKANA.equals(block))
        {
          containsJapanese = true;
          break;
        }
      }
    }
    return containsJapanese;
  }

}
