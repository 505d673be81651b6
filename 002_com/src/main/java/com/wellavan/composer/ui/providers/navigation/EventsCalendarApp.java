/*
 * Navigation entry that renders an events calendar widget. render registers the calendar's
 * stylesheet and script, builds an EventsCalendar, passes it the request's EventType parameter and
 * returns it as the page content.
 */
package com.wellavan.composer.ui.providers.navigation;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.navigations.BaseNavigation;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.wellavan.composer.ui.widgets.EventsCalendar;

public class EventsCalendarApp extends BaseNavigation {

        /* Variables
    	----------------------------- */

    private static final Logger LOG = Logger.getLogger(EventsCalendarApp.class);

    /* Main class methods
	----------------------------- */

    public EventsCalendarApp(INavigateContext inc) {
        super(inc);
    }

    public IWritable render() throws RenderException {

        // Both dependencies are registered before the widget is returned, so the calendar's CSS
        // and JavaScript are available to it.
        addCssDependency("/resources/addons/wellavan-composer/css/events-calendar.css");
        addScriptDependency("/resources/addons/wellavan-composer/js/events-calendar.js");

        EventsCalendar eventsCalendar = new EventsCalendar();
        String eventType = getContext().getParameterString("EventType");
        // The event type is handed to the widget as read, with no check or conversion.
        eventsCalendar.setParam(eventType);

        return eventsCalendar ;
    }
}
