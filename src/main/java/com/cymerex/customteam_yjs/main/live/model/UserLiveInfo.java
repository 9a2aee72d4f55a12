package com.cymerex.customteam_yjs.main.live.model;

import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.main.live.utils.PageGridView;

import java.util.List;

/**
 * Gson model of the room data a live screen is started with ("live/enter" for a viewer,
 * "live/begin" for the host), also carried as the body of the entry notice: the host (uid,
 * avatar, nick_name), the room (title, title_img), the viewer's balance, the viewers (count and
 * avatars) and the gifts on offer.
 */
public class UserLiveInfo {

    private int uid;
    private String avatar;
    private String nick_name;
    private String title;
    private String title_img;
    private float balance;
    private int member_number;
    private List<MemberBean> member;
    private List<GiftBean> gift;

    public int getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_img() {
        return title_img;
    }

    public float getBalance() {
        return balance;
    }

    public int getMember_number() {
        return member_number;
    }

    public List<MemberBean> getMember() {
        return member;
    }

    public List<GiftBean> getGift() {
        return gift;
    }

    /** One viewer in the avatar row. */
    public static class MemberBean {
        private int id;
        private String avatar;
        private String nick_name;

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }
    }

    /** One gift: price in yuan, icon for the grid, effect picture for the animation. */
    public static class GiftBean implements PageGridView.ItemModel {
        private int id;
        private String name;
        private float price;
        private String icon;
        private String effect;

        public GiftBean(int id, String name, float price, String icon, String effect) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.icon = icon;
            this.effect = effect;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getPrice() {
            return price;
        }

        public String getIcon() {
            return icon;
        }

        public String getEffect() {
            return effect;
        }

        @Override
        public String getItemIcon() {
            return icon;
        }

        @Override
        public String getItemName() {
            return name;
        }

        @Override
        public String getItemText() {
            return App.formatMoney(price) + "元";
        }
    }
}
