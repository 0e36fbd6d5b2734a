/*
 * Name constants grouped like Android's generated R class into strings, layouts, view ids and
 * class names, so code can write ResId.string.x instead of a literal. In the first three groups
 * each value equals its field name, and the lookup uses the value. Renaming only a field therefore
 * keeps working, but a changed value must match a resource of exactly that name. The clazz group
 * holds fully qualified class names as text.
 */
package com.pritatix.sdk.constant;

/**
 * 资源与类的名称，资源通过 ResUtil 按名称查找
 */
public class ResId {

    /**
     * Names of text resources for prompts, waits and results; the wording itself lives in the
     * resource files, not here.
     */
    public static final class string {
        /**
         * The two try-again entries differ only by the trailing 2 and name two separate resources.
         */
        public static final String lt_ask_pay_try_again_msg = "lt_ask_pay_try_again_msg";
        public static final String lt_ask_pay_try_again_msg2 = "lt_ask_pay_try_again_msg2";
        public static final String lt_cancel_text = "lt_cancel_text";
        public static final String lt_confirm_text = "lt_confirm_text";
        public static final String lt_hint_text = "lt_hint_text";
        public static final String lt_data_format_msg = "lt_data_format_msg";
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
        public static final String lt_input_activate_msg = "lt_input_activate_msg";
        public static final String lt_product_name = "lt_product_name";
        public static final String lt_login_error_msg = "lt_login_error_msg";
        public static final String lt_login_fail_msg = "lt_login_fail_msg";
        public static final String lt_login_success_msg = "lt_login_success_msg";
        public static final String lt_login_verify_text = "lt_login_verify_text";
        public static final String lt_logout_success_msg = "lt_logout_success_msg";
        public static final String lt_order_fail_msg = "lt_order_fail_msg";
        public static final String lt_pay_fail_msg = "lt_pay_fail_msg";
        public static final String lt_pay_order_text = "lt_pay_order_text";
        public static final String lt_pay_success_msg = "lt_pay_success_msg";
        public static final String lt_quit_success_msg = "lt_quit_success_msg";
        public static final String lt_wait_login_msg = "lt_wait_login_msg";
        public static final String lt_wait_no_finish_order_msg = "lt_wait_no_finish_order_msg";
        public static final String lt_wait_order_msg = "lt_wait_order_msg";
        public static final String lt_wait_query_balance_msg = "lt_wait_query_balance_msg";
    }

    /**
     * Layout resource names; each must exist as a layout of exactly this name for the by-name
     * lookup to find it.
     */
    public static final class layout {
        public static final String custom_scale_dialog = "custom_scale_dialog";
        public static final String lt_activate_dialog = "lt_activate_dialog";
        public static final String lt_layout_real_name_authority = "lt_layout_real_name_authority";
    }

    /**
     * View ids searched for inside those layouts; because they are plain strings, an id missing
     * from a layout is not caught by the compiler.
     */
    public static final class id {
        public static final String alertdialog_title = "alertdialog_title";
        public static final String alertdialog_title_text = "alertdialog_title_text";
        public static final String alertdialog_message = "alertdialog_message";
        public static final String btn_positive = "btn_positive";
        public static final String btn_negative = "btn_negative";
        public static final String btn_single = "btn_single";
        public static final String btn_two = "btn_two";
        public static final String real_name_input_view = "real_name_input_view";
        public static final String id_card_number_input_view = "id_card_number_input_view";
        public static final String real_name_authority_cancel_button = "real_name_authority_cancel_button";
        public static final String real_name_authority_submit_button = "real_name_authority_submit_button";
        public static final String item_icon = "item_icon";
        public static final String item_name = "item_name";
        public static final String radio_btn = "radio_btn";
        public static final String recommend_img = "recommend_img";
        public static final String lt_activate_edit = "lt_activate_edit";
        public static final String lt_common_submit = "lt_common_submit";
        public static final String lt_common_close = "lt_common_close";
        public static final String lt_btn_positive = "lt_btn_positive";
        public static final String lt_btn_negative = "lt_btn_negative";
        public static final String lt_tv_message = "lt_tv_message";
    }

    /**
     * Class names kept as strings, so nothing here references those classes at compile time;
     * moving or renaming one needs this text updated by hand.
     */
    public static final class clazz {
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
        public static final String pritatix_service = "com.pritatix.sdk.pritatix.PritatixService";
        /**
         * Differs from pritatix_service only by the Lite suffix, naming a second class in the same
         * package.
         */
        public static final String pritatix_service_lite = "com.pritatix.sdk.pritatix.PritatixServiceLite";
    }
}
