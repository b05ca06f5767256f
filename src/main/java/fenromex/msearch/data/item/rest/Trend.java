/*
 * Holds trend settings that Gson parses from JSON: suggestion tags, query replacement rules, a
 * promo block, layout numbers and smart-link options. Integer flags are read as booleans by
 * comparing with 1, or with 2 for isSmartLinksEnabledAll, so any other value counts as false.
 * History and buffer tags are built locally through the Tag factory methods and are told apart
 * from server tags by their TagElement. Setters exist only for tag_rows and update_timeout.
 */
package fenromex.msearch.data.item.rest;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

import fenromex.msearch.util.helpers.StringUtils;

public class Trend {

    public static final String FORMAT_SUB_ID = "@subid";
    public static final String SUB_ID_SUGGEST = "asuggest";
    public static final String FORMAT_URL = "@url";
    public static final String PREF_LAST_CLICK_PROMO_NAME = "last_click_promo_name";
    private List<Tag> tags = new ArrayList<>();
    /**
     * The JSON key query_replace fills quaryReplace. Fields without an annotation map by their own
     * names under Gson's default naming.
     */
    @SerializedName("query_replace")
    private List<QueryReplace> quaryReplace = new ArrayList<>();
    private int tag_rows;
    private int tags_offset;
    /**
     * It stays null unless the JSON supplies a promo, so getPromo may return null.
     */
    private Promo promo = null;
    private int mix_tags = 0;
    private long update_timeout = 0;

    /**
     * A value of 0 or below disables smart links, and any positive value enables them. Only the
     * value 2 also makes isSmartLinksEnabledAll true.
     */
    private int smartlinks_mode = 0;
    private String smartlinks_template = "";
    private List<String> smartlinks_blacklist = new ArrayList<>();

    private String voice_color;

    public int getMix_tags() {
        return mix_tags;
    }

    public Promo getPromo() {
        return promo;
    }

    public List<QueryReplace> getQuaryReplace() {
        return quaryReplace;
    }

    public String getVoice_color() {
        return voice_color;
    }

    public List<String> getSmartlinks_blacklist() {
        return smartlinks_blacklist;
    }

    public String getSmartlinks_template() {
        return smartlinks_template;
    }

    public boolean isSmartLinksEnabled() {
        return smartlinks_mode > 0;
    }

    public boolean isSmartLinksTemplateEnabled(boolean feedEnabled) {
        return (isSmartLinksEnabled() || feedEnabled) && !StringUtils.isEmpty(smartlinks_template) && smartlinks_template.contains(FORMAT_URL);
    }

    public boolean isSmartLinksEnabledAll() {
        return smartlinks_mode == 2;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public boolean isMixTag() {
        return mix_tags == 1;
    }

    /**
     * Zero or negative values are clamped, so -3 becomes 0.
     */
    public int getTag_rows() {
        return tag_rows <= 0 ? 0 : tag_rows;
    }

    public int getTags_offset() {
        return tags_offset;
    }

    public long getUpdate_timeout() {
        return update_timeout;
    }

    @SuppressWarnings("unused")
    public static class Tag {

        /**
         * A tag keeps this value unless createHistoryTag or createBufferTag overwrites it.
         */
        TagElement tagElement = TagElement.Tag;
        String text = "";
        String bgcolor = "";
        String url = "";
        int promo = 0;
        String tcolor = "";
        int bold;

        public static final int ICON_SEARCH = 0;
        public static final int ICON_FLASH = 1;
        public static final int ICON_FIRE = 2;
        public static final int ICON_HISTORY = 3;
        public static final int ICON_BUFFER = 4;
        public static final int ICON_TREND = 5;
        public static final int ICON_LAMP = 6;
        public static final int ICON_ROCKET = 7;

        /**
         * The default of 1 equals ICON_FLASH.
         */
        int icon_type = 1;

        /**
         * It is true only for History and Buffer tags.
         */
        public boolean isNoNetTag() {
            return tagElement != TagElement.Tag;
        }

        public TagElement getTagElement() {
            return tagElement;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getBgcolor() {
            return bgcolor;
        }

        public String getTcolor() {
            return tcolor;
        }

        public int getPromo() {
            return promo;
        }

        public boolean isPromo() {
            return promo == 1;
        }

        public int getIconType() {
            return icon_type;
        }

        public boolean isBold() {
            return bold == 1;
        }

        /**
         * The text colour is set only when the text is a URL. Every other field keeps its default
         * until the calling factory changes it.
         */
        private static Tag createCustomTag(String text) {
            Tag tag = new Tag();
            // для дополнительных тегов устанавливаем синий цвет
            if (StringUtils.isUrl(text)) {
                tag.tcolor = "1E90FF";
            }
            tag.text = text;
            return tag;
        }

        /**
         * createCustomTag runs first, and the icon and element are then overwritten, so the URL
         * colour rule still applies.
         */
        public static Tag createHistoryTag(String text) {
            Tag tag = createCustomTag(text);
            tag.icon_type = ICON_HISTORY;
            tag.tagElement = TagElement.History;
            return tag;
        }

        public static Tag createBufferTag(String text) {
            Tag tag = createCustomTag(text);
            tag.icon_type = ICON_BUFFER;
            tag.tagElement = TagElement.Buffer;
            return tag;
        }
    }

    @SuppressWarnings("unused")
    public static class QueryReplace {
        String text = "";
        String url = "";
        /**
         * Each int flag here counts as true only when it equals exactly 1.
         */
        int all = 0;
        int pattern = 0;
        int smartlink = 0;
        int strict = 0;

        public boolean isAll() {
            return all == 1;
        }

        public boolean isSmartLink() {
            return smartlink == 1;
        }

        public boolean isStrict() {
            return strict == 1;
        }

        public boolean getPattern() {
            return pattern == 1;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Promo {
        String title = "";
        String icon_url = "";
        String click_url = "";
        String color = "";
        int position = 0;

        public String getTitle() {
            return title;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getClick_url() {
            return click_url;
        }

        public String getColor() {
            return color;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Promo promo = (Promo) o;

            if (position != promo.position) return false;
            if (title != null ? !title.equals(promo.title) : promo.title != null) return false;
            if (icon_url != null ? !icon_url.equals(promo.icon_url) : promo.icon_url != null)
                return false;
            if (click_url != null ? !click_url.equals(promo.click_url) : promo.click_url != null)
                return false;
            return color != null ? color.equals(promo.color) : promo.color == null;

        }

        @Override
        public int hashCode() {
            // Each field's hash is folded in with a multiplier of 31, so swapping values between
            // fields changes the result.
            int result = title != null ? title.hashCode() : 0;
            result = 31 * result + (icon_url != null ? icon_url.hashCode() : 0);
            result = 31 * result + (click_url != null ? click_url.hashCode() : 0);
            result = 31 * result + (color != null ? color.hashCode() : 0);
            result = 31 * result + position;
            return result;
        }
    }

    public void setTag_rows(int tag_rows) {
        this.tag_rows = tag_rows;
    }

    public void setUpdate_timeout(long update_timeout) {
        this.update_timeout = update_timeout;
    }
}
