/**
 * Declares the UI module's dependencies, registers its locale manager and localization services
 * for ServiceLoader, and also consumes LocalizationService itself.
 */
module com.calnolio.lnswmgr_ui {
    requires com.calnolio.base;
    requires com.calnolio.file;
    requires com.calnolio.http;
    requires com.calnolio.program;
    requires ln.application;
    requires ln.base_binding;
    requires ln.base_data;
    requires ln.base_lang;
    requires ln.base_util;
    requires ln.ui_data;
    requires ln.ui_layout;
    requires ln.ui_node;
    requires ln.ui_style;
    requires ln.ui_visual;
    requires ln.ui_x;
    requires SingleInstance;
    requires com.calnolio.lnswmgr_update;
    requires com.calnolio.lnswmgr_core;
    requires com.calnolio.lnswmgr_ui_shared;

    requires org.apache.logging.log4j.core;
    requires org.apache.logging.log4j;
    requires javafx.graphics;
    requires javafx.swing;

    requires annotations;
    requires com.fasterxml.jackson.databind;
    requires org.jdom2;
    // Lombok is needed only at compile time and is optional at run time.
    requires static lombok;

    provides ln.base_locale.BaseLocaleManagerService with com.calnolio.lnswmgr_ui._config.SoftwareManagerBaseLocaleManagerService;
    provides ln.base_data.i18n.LocalizationService with com.calnolio.lnswmgr_ui._config.SoftwareManagerLocalizationService;

    uses ln.base_data.i18n.LocalizationService;

    // Exported only to javafx.graphics, which must reach the Application subclass in this package
    // to instantiate it at launch.
    exports com.calnolio.lnswmgr_ui to javafx.graphics;
}
