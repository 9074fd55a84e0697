/*
 * Loads a table of emoji names to drawable resource ids from the emoji.xml asset once, through a
 * lazily created singleton, and turns bracketed tags such as "[smile]" in text into inline images.
 * The constructor fills the map and the ordered name list and compiles the shared tag pattern, so
 * both span methods depend on getInstance having run first. Each tag the pattern finds is stripped
 * of its brackets and looked up in the map. A known tag is covered by an ImageSpan of a fixed
 * square size, while the underlying characters stay in the text.
 */
package com.solverex.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solverex.app.AngApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EmojiManager {
    
    /**
     * Side length of each emoji image, the result of DensityUtils.dipToPx for 20. It is computed
     * when the class is initialised, so the application context must already exist by then.
     */
    public static final int EMOJI_SIZE = DensityUtils.dipToPx(AngApplication.getContext(), 20.0F);
    
    private static EmojiManager instance;
    
    /**
     * Maps each emoji name to its drawable id. A name whose resource was not found maps to 0,
     * which both span methods skip, and a repeated name keeps the id of its last entry.
     */
    private HashMap<String, Integer> emojiResources = new HashMap<String, Integer>();
    
    /**
     * Names in the order they appear in the XML; a repeated name is added once per entry.
     */
    private ArrayList<String> emojiNames = new ArrayList<String>();
    
    private static Pattern emojiPattern; // 正则表达式
    
    private EmojiManager() {
        loadEmojis();
    }
    
    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }
    
    public HashMap<String, Integer> getEmojiResources() {
        return emojiResources;
    }
    
    public ArrayList<String> getEmojiNames() {
        return emojiNames;
    }
    
    private void loadEmojis() {
        // The lazy match makes "[a][b]" yield two tags, "[a]" and "[b]", instead of one match
        // spanning both.
        emojiPattern = Pattern.compile("\\[(.*?)\\]"); // 定义正则表达式
        String packageName = AngApplication.getContext().getPackageName();
        InputStream emojiStream = null;
        try {
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            emojiStream = AngApplication.getContext().getAssets().open("emoji.xml");
            xmlParser.setInput(emojiStream, "UTF-8"); // 使用pull解析器
            // 解析xml
            int eventType = xmlParser.getEventType();
            String startTagName = null;
            String name = null;
            String resourceName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        startTagName = xmlParser.getName();
                        if (startTagName.equals("e")) {
                            // The second attribute of each e element is taken as the emoji name,
                            // and the element's text as the drawable resource name.
                            name = xmlParser.getAttributeValue(1);
                            resourceName = xmlParser.nextText();
                            // getIdentifier returns 0 when this package has no drawable of that
                            // name.
                            int id = AngApplication.getContext().getResources().getIdentifier(resourceName, "drawable", packageName);
                            emojiResources.put(name, id);
                            emojiNames.add(name);
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        }
        catch (Exception e) {
            // A parse or asset failure stops loading, but entries read before it stay in the map
            // and list.
            e.printStackTrace();
        }
        finally {
            if (emojiStream != null) {
                try {
                    emojiStream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * 查询表情
     */
    public CharSequence toEmojiSpannable(String text) {
        // Null is treated as empty text, which gives an empty result instead of an exception.
        if (text == null)
        {
            text = "";
        }
        Matcher localMatcher = emojiPattern.matcher(text);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        while (localMatcher.find()) {
            String emojiText = localMatcher.group();
            try {
                String emojiKey = emojiText.replace("[", "").replace("]", "");
                // For a name not in the map, get returns null and the unboxing throws; the catch
                // below swallows this, so that tag stays as plain text.
                int id = emojiResources.get(emojiKey);
                if (id != 0) {
                    Drawable drawable = AngApplication.getContext().getResources().getDrawable(id);
                    drawable.setBounds(0, 0, EMOJI_SIZE, EMOJI_SIZE);
                    ImageSpan span = new ImageSpan(drawable);
                    // The span covers the brackets too: for "hi [smile]" it spans offsets 3 to 10,
                    // so the whole tag is drawn as the image.
                    spannableString.setSpan(span, localMatcher.start(), localMatcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            catch (NumberFormatException e) {
            }
            catch (Exception e) {
            }
        }
        return spannableString;
    }
    
    /**
     * Does the same tag replacement as toEmojiSpannable, but sets the spans on the given builder
     * in place and returns that builder. A null builder gives an empty string.
     */
    public CharSequence applyEmojiSpans(SpannableStringBuilder builder) {
        if (builder == null) {
            return "";
        }
        Matcher localMatcher = emojiPattern.matcher(builder);
        while (localMatcher.find()) {
            String emojiText = localMatcher.group();
            try {
                String emojiKey = emojiText.replace("[", "").replace("]", "");
                int id = emojiResources.get(emojiKey);
                if (id != 0) {
                    Drawable drawable = AngApplication.getContext().getResources().getDrawable(id);
                    drawable.setBounds(0, 0, EMOJI_SIZE, EMOJI_SIZE);
                    ImageSpan span = new ImageSpan(drawable);
                    builder.setSpan(span, localMatcher.start(), localMatcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            catch (NumberFormatException e) {
            }
            catch (Exception e) {
            }
        }
        return builder;
    }
}
