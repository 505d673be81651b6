package com.jallera.kit.utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * Day counting based on weekends and a fixed list of public holidays.
 */
public class CalendarUtils
{

  /**
   * These are doubles, so the divisions in daysDiff and seniorityDays are done in floating point.
   */
  public static double MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
  public static double DAYS_PER_YEAR = 365.2425;
  public static double YEARS_FOR_SENIRITY = 5;
  public static double MAX_SENIRITY_DAYS = 5;
  public static boolean INCLUDE_PENTECOST = false;

  /**
   * Counts non-holiday weekdays from start to end. Day 7 is Saturday and 1 is Sunday. The do-while
   * always examines the start day, even when the start is after the end.
   */
  public static int calculateDuration(Date startDateObj, Date endDateObj)
  {
    // On r cupre la date initiale (date de dbut d'absence)
    Calendar startDate = Calendar.getInstance();
    startDate.setTime(startDateObj);

    // On r cupre la date finale (date de fin d'absence)
    Calendar endDate = Calendar.getInstance();
    endDate.setTime(endDateObj);

    int nbDays = 0;

    do
    {
        // On ignore les samedis et dimanches
        if (startDate.get(Calendar.DAY_OF_WEEK) != 7)
    {
      if (startDate.get(Calendar.DAY_OF_WEEK) != 1)
      {
        // On r cup re l'ensemble des jours non chomps pour la date en question en retirant le dimanche et le samedi
                ArrayList<GregorianCalendar> days = computeNonWorkingDays(startDate.get(Calendar.MONTH), startDate.get(Calendar.YEAR));

        // Si le jour courant est chom  alors on ne le prend pas en compte sinon on l'ajoute au compteur.
        if (isWorkingDay(startDate, days))
        {
          nbDays++;
        }
      }
    }

      // On passe  la date suivante
      startDate.add(Calendar.DATE, 1);
    }
    while (startDate.getTimeInMillis() <= endDate.getTimeInMillis());

    return nbDays;
  }

  /**
   * The start date counts as day 1, and each later day skips weekends but not holidays. For
   * example, Friday with duration 2 gives Monday. A duration of 1 or less returns the start
   * unchanged.
   */
  public static Date calculateEndDate(Date startDateObj, int duration)
  {
    // On r cupre la date initiale (date de dbut d'absence)
    Calendar startDate = Calendar.getInstance();
    startDate.setTime(startDateObj);

    int nbDays = 1;

    while (nbDays < duration)
    {
        // On passe  la date suivante
      startDate.add(Calendar.DATE, 1);
      while(startDate.get(Calendar.DAY_OF_WEEK) == 7 || startDate.get(Calendar.DAY_OF_WEEK) == 1){
        startDate.add(Calendar.DATE, 1);
      }
        nbDays++;
    }

    return startDate.getTime();
  }
  
  public static Integer daysDiff(Date dF1, Date dF2)
  {
    // Rounding absorbs 23- and 25-hour days around clock changes. The result is positive when dF1
    // is later.
    return Long.valueOf(Math.round((dF1.getTime() - dF2.getTime()) / MILLIS_PER_DAY)).intValue();
  }
  
  public static Integer seniorityDays(Date startDate, Date endDate)
  {
    int value = daysDiff(endDate, startDate);
    // For example, 3652 days / 365.2425 / 5 ≈ 2.0 gives 2. The result is capped at
    // MAX_SENIRITY_DAYS.
    int days = new Double(value / DAYS_PER_YEAR / YEARS_FOR_SENIRITY).intValue();
    return days > MAX_SENIRITY_DAYS ? Double.valueOf(MAX_SENIRITY_DAYS).intValue() : days;
  }
  
  public static ArrayList<GregorianCalendar> computeNonWorkingDays(int month, int year)
  {
    ArrayList<GregorianCalendar> ferieslist = new ArrayList<GregorianCalendar>();
    // Gregorian computus for Easter Sunday: n is the month (3 or 4) and p + 1 is the day. For
    // 2024, n = 3 and p = 30, which gives 31 March.
    int a = year % 19;
    int b = year / 100;
    int c = year % 100;
    int d = b / 4;
    int e = b % 4;
    int f = (b + 8) / 25;
    int g = (b - f + 1) / 3;
    int h = (19 * a + b - d - g + 15) % 30;
    int i = c / 4;
    int k = c % 4;
    int l = (32 + 2 * e + 2 * i - h - k) % 7;
    int m = (a + 11 * h + 22 * l) / 451;
    int n = (h + l - 7 * m + 114) / 31;
    int p = (h + l - 7 * m + 114) % 31;

    GregorianCalendar paques = new GregorianCalendar();
    GregorianCalendar day = new GregorianCalendar();

    paques.set(Calendar.HOUR_OF_DAY, 0);
    paques.set(Calendar.MINUTE, 0);
    paques.set(Calendar.SECOND, 0);

    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);

    // Calendar months are 0-based, hence n - 1.
    paques.set(year, n - 1, p + 1, 0, 0, 0);

    // Le lundi de Paques
    day = new GregorianCalendar();
    day.setTimeInMillis(paques.getTimeInMillis());
    // Offsets are counted from Easter Sunday: +1, +39 and +50 below.
    day.add(Calendar.DAY_OF_MONTH, 1);
    // Only holidays falling in the requested 0-based month are returned.
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // L'ascension
    day = new GregorianCalendar();
    day.setTimeInMillis(paques.getTimeInMillis());
    day.add(Calendar.DAY_OF_MONTH, 39);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // This is a static flag shared by every caller. It is changed through setIncludePentecost.
    if (INCLUDE_PENTECOST)
    {
    // La pentecote
    day = new GregorianCalendar();
    day.setTimeInMillis(paques.getTimeInMillis());
    day.add(Calendar.DAY_OF_MONTH, 50);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }
    }

    // Le 1er janvier
    day = new GregorianCalendar();
    day.set(year, 0, 1, 0, 0, 0);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // Le 1er mai
    day = new GregorianCalendar();
    day.set(year, 4, 1, 0, 0, 0);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // Le 8 mai
    day = new GregorianCalendar();
    day.set(year, 4, 8, 0, 0, 0);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // Le 14 juillet
    day = new GregorianCalendar();
    day.set(year, 6, 14, 0, 0, 0);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // Le 15 aout
    day = new GregorianCalendar();
    day.set(year, 7, 15, 0, 0, 0);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // Le 1er Novembre
    day = new GregorianCalendar();
    day.set(year, 10, 1, 0, 0, 0);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // L'armistice
    day = new GregorianCalendar();
    day.set(year, 10, 11, 0, 0, 0);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    // Le 25 d cembre
    day = new GregorianCalendar();
    day.set(year, 11, 25, 0, 0, 0);
    if (day.get(Calendar.MONTH) == month)
    {
      ferieslist.add(day);
    }

    return ferieslist;
  }

  public static boolean isWorkingDay(Calendar day, ArrayList<GregorianCalendar> list)
  {
    // Cela ne sert  rien de calculer les samedis et dimanches
      if (day.get(Calendar.DAY_OF_WEEK) == 7)
    {
      return false;
    }

    if (day.get(Calendar.DAY_OF_WEEK) == 1)
    {
      return false;
    }

    // Si on se trouve sur la date d'un jour fri
    for (GregorianCalendar greg : list)
    {
      // Only year, month and day are compared; the time of day is ignored.
      if (greg.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH) && greg.get(Calendar.MONTH) == day.get(Calendar.MONTH) && greg.get(Calendar.YEAR) == day.get(Calendar.YEAR))
      {
        return false;
      }
    }
    return true;
  }

  public static double getNumberOfDays(Timestamp datedeb, Timestamp datefin, int hour, boolean useworkingdays)
  {
    int nbDays = 0;
    double modulo = 0;

    // on r cupere le nombre de jours entre les deux dates
    GregorianCalendar caldeb = new GregorianCalendar();
    GregorianCalendar calfin = new GregorianCalendar();
    // Le jour de dbut est compt comme un jour entier si l'heure de dbut est
    // inf rieur  l'heure donnee on compat le jour sinon
    // le jour de fin est compt comme un jour entier si l'heure de fin est
    // sup rieur  l'heure donnee
    caldeb.setTime(datedeb);
    calfin.setTime(datefin);
    if (caldeb.get(Calendar.HOUR_OF_DAY) > hour)
    {
      modulo += 0.5;
    }
    if (calfin.get(Calendar.HOUR_OF_DAY) < hour)
    {
      modulo += 0.5;
    }
    caldeb.set(Calendar.HOUR_OF_DAY, 0);
    caldeb.set(Calendar.MINUTE, 0);
    caldeb.set(Calendar.SECOND, 0);
    caldeb.set(Calendar.MILLISECOND, 0);
    calfin.set(Calendar.HOUR_OF_DAY, 0);
    calfin.set(Calendar.MINUTE, 0);
    calfin.set(Calendar.SECOND, 0);
    calfin.set(Calendar.MILLISECOND, 0);
    calfin.add(Calendar.DAY_OF_MONTH, 1);

    while (caldeb.before(calfin))
    {
      // On r cup re l'ensemble des jours non chomps pour la date en question
      // en retirant le dimanche et le samedi
      ArrayList<GregorianCalendar> days = computeNonWorkingDays(caldeb.get(Calendar.MONTH), caldeb.get(Calendar.YEAR));

      // When useworkingdays is false, every calendar day counts, weekends and holidays included.
      if (useworkingdays && isWorkingDay(caldeb, days))
      {
        nbDays++;
      }
      else if (!useworkingdays)
      {
        nbDays++;
      }

      // On r cup re la date du jour suivant
      caldeb.add(Calendar.DAY_OF_MONTH, 1);

    }

    return nbDays - modulo;
  }

  public static void setIncludePentecost(boolean includePentecost)
  {
    // This affects every later holiday computation in the JVM.
    INCLUDE_PENTECOST = includePentecost;
  }
  
}
