module com.calnolio.lnswmgr_ui {

    requires javafx.graphics;
    requires javafx.swing;
    requires org.apache.logging.log4j.core;
    requires org.apache.logging.log4j;

    requires com.calnolio.lnswmgr_core;

    requires com.calnolio.lnswmgr_ui_shared;
    requires com.calnolio.file;

    requires transitive ln.base_data;
    requires transitive ln.base_lang;
    requires ln.base_util;
    requires ln.address;
    requires ln.ui_data;
    requires ln.ui_focus;
    requires ln.ui_layout;
    requires ln.ui_style;
    requires ln.ui_visual;
    requires ln.ui_node;
    requires ln.ui_x;
    requires ln.application;

    requires SingleInstance;

    uses ln.base_data.i18n.LocalizationService;
    provides ln.base_data.i18n.LocalizationService with com.calnolio.lnswmgr_ui._config.SoftwareManagerLocalizationService;
    provides ln.base_locale.BaseLocaleManagerService with com.calnolio.lnswmgr_ui._config.SoftwareManagerBaseLocaleManagerService;

    exports com.calnolio.lnswmgr_ui to javafx.graphics;

}
