/*
 * Renders a month grid for the current month, Monday to Sunday, marking the days covered by
 * enabled events of one type read from the database. render builds the header template with the
 * month title and weekday names. It then computes the grid's first Monday and last Sunday and
 * resolves the event and event-type storage tables and columns through metadata queries. It loads
 * the matching events and walks each day, emitting a cell whose CSS class and tooltip reflect the
 * month, today and the loaded events. The event type reference comes from getParam, and the two
 * table definitions come from workflow configuration properties.
 */
package com.wellavan.composer.ui.widgets;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.ui.framework.template.EntryWriter;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.jallera.kit.ui.widgets.base.BaseWidget;
import com.jallera.kit.utils.SqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Holds only the fixed header labels and month keys; render reads the clock and reloads events on
 * every call, so no dates or events are kept between renders.
 */
public class EventsCalendar extends BaseWidget {
    private static final Logger LOG = Logger.getLogger(EventsCalendar.class);

    private CtlText title;
    private List<CtlLocalizedText> headerCells = new ArrayList<CtlLocalizedText>();

    /**
     * Indexed by Calendar.MONTH, which is zero-based, so index 0 is January and 11 is December;
     * the order must stay aligned with that field.
     */
    private String[] monthTitleKeys = new String[] {
            "LG_CALENDAR_MONTHS_JANUARY", "LG_CALENDAR_MONTHS_FEBRUARY",
            "LG_CALENDAR_MONTHS_MARCH", "LG_CALENDAR_MONTHS_APRIL",
            "LG_CALENDAR_MONTHS_MAY", "LG_CALENDAR_MONTHS_JUNE",
            "LG_CALENDAR_MONTHS_JULLY", "LG_CALENDAR_MONTHS_AUGUST",
            "LG_CALENDAR_MONTHS_SEPTEMBER", "LG_CALENDAR_MONTHS_OCTOBER",
            "LG_CALENDAR_MONTHS_NOVEMBER", "LG_CALENDAR_MONTHS_DECEMBER" };

    /**
     * The seven weekday labels are added Monday first, because render starts every grid row on a
     * Monday and the header columns must line up with it.
     */
    public EventsCalendar() {
        headerCells.add(new CtlLocalizedText("LG_CALENDAR_DAYS_MONDAY_SHORT"));
        headerCells.add(new CtlLocalizedText("LG_CALENDAR_DAYS_TUESDAY_SHORT"));
        headerCells.add(new CtlLocalizedText(
                "LG_CALENDAR_DAYS_WEDNESDAY_SHORT"));
        headerCells.add(new CtlLocalizedText("LG_CALENDAR_DAYS_THURSDAY_SHORT"));
        headerCells.add(new CtlLocalizedText("LG_CALENDAR_DAYS_FRIDAY_SHORT"));
        headerCells
                .add(new CtlLocalizedText("LG_CALENDAR_DAYS_SATURDAY_SHORT"));
        headerCells.add(new CtlLocalizedText("LG_CALENDAR_DAYS_SUNDAY_SHORT"));

    }

    /**
     * Holder for one loaded event; render uses only its start and end dates for matching, and its
     * title and description for the cell tooltip.
     */
    public class EventBean {
        private String title;
        private String description;
        private Date startDate;
        private Date endDate;

        public EventBean(String title, String description, Date startDate,
                Date endDate) {
            this.title = title;
            this.description = description;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

    }

    /**
     * Builds the whole output from the current date in the default time zone; the returned writer
     * is the main template with header and rows filled. Module and SQL failures surface as
     * SDKException, and Validate raises IllegalArgumentException when a property is empty or a
     * definition cannot be found.
     */
    public IWritable render() throws RenderException {
        Date date = new Date();

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(date);

        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDate = currentCalendar.get(Calendar.DATE);

        // ----------------------------------------------------------
        // Main template
        TemplateWriter tw = getTemplateWriter("events-calendar.html");

        // ----------------------------------------------------------
        // Write template with current year and month
        TemplateWriter twHeader = getTemplateWriter("events-calendar-header.html");
        // Example: in March 2024 currentMonth is 2, so the key LG_CALENDAR_MONTHS_MARCH is
        // resolved and the title reads as that text followed by " 2024".
        twHeader.setEntry("title", new TemplateToken(getStaticString(monthTitleKeys[currentMonth])+" "+currentYear));

        // Fill the day names in the table header
        EntryWriter ewHeaderCells = twHeader.getEntryWriter("cells");
        for (CtlLocalizedText headerCell : headerCells) {
            TemplateWriter twHeaderCell = getTemplateWriter("events-calendar-header-cell.html");
            twHeaderCell.setEntry("title", headerCell);
            ewHeaderCells.add(twHeaderCell);
        }

        // Fill the header in the main template
        tw.setEntry("header", twHeader);

        // ----------------------------------------------------------
        // Construction of the calendar
        // ----------------------------------------------------------
        // Prepare the structure containing the rows
        EntryWriter ewRows = twHeader.getEntryWriter("rows");

        // Compute the first date of the calendar : TO BE IMPROVED
        Calendar startCalendar = Calendar.getInstance();
        // The time fields are cleared so every grid day sits at midnight, which the whole-day
        // comparisons with event dates in the cell loop rely on.
        startCalendar.setTime(date);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        startCalendar.set(Calendar.DATE,
                startCalendar.getActualMinimum(Calendar.DATE));
        // Converts DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, into a Monday-based position
        // from 1 to 7, with Sunday moved to 7.
        int ajustement = startCalendar.get(Calendar.DAY_OF_WEEK);
        if (ajustement == Calendar.SUNDAY) {
            ajustement = 7;
        } else {
            ajustement = ajustement - 1;
        }

        // DATE is 1 at this point, so this moves back ajustement - 1 days to the Monday on or
        // before the first. Example: a month starting on a Wednesday gives ajustement 3 and a grid
        // starting two days earlier; one starting on a Sunday gives 7 and goes back six days.
        startCalendar.add(Calendar.DATE,
                startCalendar.get(Calendar.DATE) - ajustement);
        String dateFormat = "dd";

        // Formats only the day of month with two digits, so the 5th is shown as 05.
        SimpleDateFormat dtzFormat = new SimpleDateFormat(dateFormat);
        // Compute the last date of the calendar : TO BE IMPROVED
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(date);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
        // Jumps to the last day of the current month, 28 to 31 as the month requires, before the
        // move to the following Sunday.
        endCalendar.set(Calendar.DATE,
                endCalendar.getActualMaximum(Calendar.DATE));
        // Move forward to the next Sunday (no move when already Sunday)
        endCalendar.add(Calendar.DATE, (8 - endCalendar.get(Calendar.DAY_OF_WEEK)) % 7);

        // Load events : TO BE IMPROVED
        Collection<EventBean> list = new ArrayList<EventBean>();

        // ModuleException from the workflow lookups is wrapped in SDKException; all metadata reads
        // here must succeed before the event query can be built.
        try {
            // Retrieve Event table information
            String eventTableProtocolUri = Modules
                    .getWorkflowModule()
                    .getConfiguration()
                    .getStringUserProperty(
                            "wellavan.composer.patterns.site.events.table.protocolUri",
                            null);
            // A null default is passed above, so a missing property stops rendering here rather
            // than during the lookup.
            Validate.notEmpty(
                    eventTableProtocolUri,
                    "wellavan.composer.patterns.site.events.table.protocolUri should be specified!");
            IResourceDefinition resourceDefinition = (IResourceDefinition) Modules
                    .getWorkflowModule().getElementByProtocolURI(
                            eventTableProtocolUri);
            Validate.notNull(
                    resourceDefinition,
                    "Unable to retrieve Event table definition with following protocolUri : "
                            + eventTableProtocolUri);

            // Id of the event table definition, reused as parentDefinition_id in each column
            // lookup below.
            Long resourceDefinitionId = resourceDefinition.getId().toLong();

            List<Object> parameters = new ArrayList<Object>();
            parameters.add(resourceDefinitionId);
            // Physical table holding the event records; it becomes the FROM target of the main
            // query.
            String storageInnerTableName = SqlUtils
                    .getValue(
                            "select dataTableName from vdp_resource_definition where id = ?",
                            String.class, parameters);

            parameters = new ArrayList<Object>();
            parameters.add("description");
            parameters.add(resourceDefinitionId);
            // Each lookup maps a logical property name of the event definition to its physical
            // column; the five lookups differ only in the name bound first.
            String descriptionColumnName = SqlUtils
                    .getValue(
                            "select dataColumnName from vdp_property where name = ? and parentDefinition_id = ?",
                            String.class, parameters);

            parameters = new ArrayList<Object>();
            parameters.add("eventTypes");
            parameters.add(resourceDefinitionId);
            // This value is used as a table name in the EXISTS subquery, which reads resource_id
            // and link_id from it.
            String eventTypeColumnName = SqlUtils
                    .getValue(
                            "select dataColumnName from vdp_property where name = ? and parentDefinition_id = ?",
                            String.class, parameters);

            parameters = new ArrayList<Object>();
            parameters.add("startDate");
            parameters.add(resourceDefinitionId);
            String startDateColumnName = SqlUtils
                    .getValue(
                            "select dataColumnName from vdp_property where name = ? and parentDefinition_id = ?",
                            String.class, parameters);

            parameters = new ArrayList<Object>();
            parameters.add("endDate");
            parameters.add(resourceDefinitionId);
            String endDateColumnName = SqlUtils
                    .getValue(
                            "select dataColumnName from vdp_property where name = ? and parentDefinition_id = ?",
                            String.class, parameters);

            parameters = new ArrayList<Object>();
            parameters.add("enable");
            parameters.add(resourceDefinitionId);
            String enableColumnName = SqlUtils
                    .getValue(
                            "select dataColumnName from vdp_property where name = ? and parentDefinition_id = ?",
                            String.class, parameters);

            // Retrieve EventTypes table information
            String eventTypesTableProtocolUri = Modules
                    .getWorkflowModule()
                    .getConfiguration()
                    .getStringUserProperty(
                            "wellavan.composer.patterns.site.eventTypes.table.protocolUri",
                            null);
            Validate.notEmpty(
                    eventTypesTableProtocolUri,
                    "wellavan.composer.patterns.site.eventTypes.table.protocolUri should be specified!");
            IResourceDefinition eventTypesResourceDefinition = (IResourceDefinition) Modules
                    .getWorkflowModule().getElementByProtocolURI(
                            eventTypesTableProtocolUri);
            Validate.notNull(
                    eventTypesResourceDefinition,
                    "Unable to retrieve EventTypes table definition with following protocolUri : "
                            + eventTypesTableProtocolUri);

            parameters = new ArrayList<Object>();
            parameters.add(eventTypesResourceDefinition.getId().toLong());
            // Physical table of event types, joined in the subquery so that events are filtered on
            // the type's sysReference.
            String typeStorageTable = SqlUtils
                    .getValue(
                            "select dataTableName from vdp_resource_definition where id = ?",
                            String.class, parameters);

            // Obtained before the inner try and released in its finally block together with the
            // statement and result set.
            Connection connection = SQL.getConnection();

            // Table and column names come from the metadata lookups above and cannot be bound as ?
            // parameters, so they are concatenated. Only the two grid bounds and the type
            // reference are bound. Only enabled events overlapping the grid are returned,
            // including an event crossing the first or last shown day.
            String sqlQuery = "SELECT r.id,r.sysTitle,r." + descriptionColumnName 
                    + ",r."+ startDateColumnName + ",r."+ endDateColumnName +" FROM "+storageInnerTableName+" r WHERE r."+ enableColumnName + " = 1 AND r."+endDateColumnName + " >= ? AND r."+startDateColumnName+" <= ? AND EXISTS ";
            // The EXISTS keeps an event only when at least one of its type links points to a type
            // whose sysReference equals the third parameter.
            sqlQuery += "( SELECT 1 FROM "+eventTypeColumnName+" c ";
            sqlQuery += "LEFT OUTER JOIN "+ typeStorageTable +" c1 ON c1.id = c.link_id ";
            sqlQuery += "WHERE c.resource_id = r.id ";
            sqlQuery += "AND c1.sysReference = ?";
            sqlQuery += ")";

            ResultSet resultSet = null;
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = connection.prepareStatement(sqlQuery);
                // Bound from the grid's first Monday and last Sunday. Example: for a grid from 26
                // Feb to 7 Apr, an event from 20 to 27 Feb is returned because it ends on or after
                // the first shown day.
                preparedStatement.setDate(1, new java.sql.Date(startCalendar.getTimeInMillis()));
                preparedStatement.setDate(2, new java.sql.Date(endCalendar.getTimeInMillis()));
                // The widget parameter is cast to String and used as the event type reference; a
                // parameter of another type fails here with ClassCastException.
                preparedStatement.setString(3, (String) getParam());

                resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    // Events keep the order the database returns them, which matters because the
                    // last matching event sets a cell's tooltip.
                    list.add(buildEventBean(resultSet));
                }
            } catch (SQLException e) {
                // SQL failures are rethrown as SDKException, after the finally block has closed
                // the resources.
                throw new SDKException(e);
            } finally {
                // Runs on success and on failure; the result set and statement are still null when
                // preparation fails before they are assigned.
                SQL.closeResultSet(resultSet);
                SQL.closeStatement(preparedStatement);
                SQL.closeConnection(connection);
            }

        } catch (ModuleException e) {
            throw new SDKException(e);
        }

        // Initialize variables for <td> building loop
        int index = 1;
        // The first row is created and attached before the loop; index counts the position of the
        // next cell in the current row, starting at 1.
        TemplateWriter twRow = getTemplateWriter("events-calendar-row.html");
        EntryWriter ewCells = twRow.getEntryWriter("cells");
        ewRows.add(twRow);
        do {
            // Change row if necessary
            if (index > 7) {
                // After seven cells a new row begins. Since the grid runs from a Monday to a
                // Sunday, the day count is a multiple of seven and every row ends full.
                twRow = getTemplateWriter("events-calendar-row.html");
                ewRows.add(twRow);
                ewCells = twRow.getEntryWriter("cells");
                index = 1;
            }

            // Days of other months get off available, days of the current month get available, and
            // today's date gets available today. Example: 28 Feb in a March grid is off available.
            String cellClass = "off available";
            if (startCalendar.get(Calendar.MONTH) == currentMonth) {
                cellClass = "available";

                if (startCalendar.get(Calendar.DATE) == currentDate) {
                    cellClass = "available today";
                }
            }

            TemplateWriter twCell = getTemplateWriter("events-calendar-row-cell.html");
            twCell.setEntry("title", new TemplateToken(dtzFormat
                    .format(startCalendar.getTime())));
            // Every loaded event is checked against each shown day, so the work grows with the
            // number of days times the number of events.
            for (EventBean eventBean : list) {
                Calendar startEventCalendar = Calendar.getInstance();
                startEventCalendar.setTime(eventBean.getStartDate());
                Calendar endEventCalendar = Calendar.getInstance();
                endEventCalendar.setTime(eventBean.getEndDate());

                // A day is inside an event when it lies between the event's start and end, both
                // inclusive. A later matching event replaces the tooltip set by an earlier one,
                // while in-range is appended once per matching event.
                if ((startCalendar.after(startEventCalendar) || startCalendar
                        .equals(startEventCalendar))
                        && (startCalendar.before(endEventCalendar) || startCalendar
                                .equals(endEventCalendar))) {
                    // Title and description are escaped and joined by a carriage return inside a
                    // single-quoted title attribute.
                    twCell.setEntry(
                            "attributes",
                            new TemplateToken("title='" + escapeAttribute(eventBean.getTitle())
                                    + "\r" + escapeAttribute(eventBean.getDescription()) + "'"));
                    cellClass += " in-range";
                }

                // These checks use exact Calendar equality, so they mark a cell only when the
                // event date falls exactly on this day's midnight.
                if (startCalendar.equals(startEventCalendar)) {
                    cellClass += " start-date";
                }

                if (startCalendar.equals(endEventCalendar)) {
                    cellClass += " end-date";
                }
            }

            // Set once after all events are checked, so the class holds every suffix accumulated
            // for this day.
            twCell.setEntry("cls", new TemplateToken(cellClass));

            ewCells.add(twCell);
            index++;

            // The day advances after its cell is written; the do-while always renders the first
            // cell and stops once the day passes endCalendar.
            startCalendar.add(Calendar.DATE, 1);
        } while (startCalendar.getTimeInMillis() <= endCalendar
                .getTimeInMillis());
        // The rows collected through the header's rows entry writer are placed in the main
        // template's rows entry.
        tw.setEntry("rows", ewRows);

        return tw;

    }

    // Escapes a value written inside a quoted HTML attribute
    private static String escapeAttribute(String value) {
        // Null input returns null rather than an empty string.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that the entities produced by the later replacements
        // are not escaped again. Example: <a&b> becomes &lt;a&amp;b&gt;.
        return value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("'", "&#39;")
                .replace("\"", "&quot;");
    }

    /**
     * Reads columns by position from the query in render: 2 is sysTitle, 3 the description, and 4
     * and 5 the start and end dates; column 1, the id, is not used.
     */
    protected EventBean buildEventBean(ResultSet resultSet) throws SQLException {
        EventBean eventBean = new EventBean(resultSet.getString(2), resultSet
                .getString(3), resultSet.getDate(4), resultSet.getDate(5));

        return eventBean;
    }
}
