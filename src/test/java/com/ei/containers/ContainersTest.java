package com.ei.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e_i.presse.AppTestSupport;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The date and amount rules the app's screens and web services rest on, in the app's French. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class ContainersTest {

    @BeforeClass
    public static void startBackend() {
        AppTestSupport.backend();
    }

    @After
    public void forgetPicasso() throws Exception {
        AppTestSupport.forgetPicasso();
    }

    private static String spaces(String text) {
        return text.replace('\u00A0', ' ').replace('\u202F', ' ');
    }

    @Test
    public void datesAreParsedFromEachBackendShapeAndFormattedForScreensAndWebServices() {
        Date compact = Date.parse("20240315");
        assertEquals("20240315000000", compact.format(Date.CLASSIC_WS_DATE_FORMATTER));
        assertEquals("15/03/2024", compact.format(Date.NUMERICAL_SEPARATED_DAY_MONTH_YEAR_DATE_FORMATTER));
        assertEquals("15 mars", compact.format(Date.LITERAL_DAY_MONTH_DATE_FORMATTER));
        assertEquals("mars 2024", compact.format(Date.LITERAL_MONTH_YEAR_DATE_FORMATTER));

        Date iso = Date.parse("2024-03-15T08:05:09");
        assertEquals("20240315080509", iso.format(Date.CLASSIC_WS_DATE_FORMATTER));
        assertEquals("08h05", iso.format(Date.NUMERICAL_SEPARATED_HOUR_MINUTE_TIME_FORMATTER, "h"));
        assertEquals("20240315100000", Date.parse("15/03/2024 10:00:00").format(Date.CLASSIC_WS_DATE_FORMATTER));
        // six digits of microseconds, in UTC
        assertEquals(1710489909123L, Date.parse("2024-03-15T08:05:09.123456Z").getTimeInMillis());

        // a day and month only: the current year is added
        Date dayMonth = Date.parse("15/03");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dayMonth.getDate());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));

        // nothing a parser knows
        assertNull(Date.parse("hier soir"));
        assertNull(Date.parse(""));
        assertNull(Date.parse((String) null));
        assertNull(Date.parse("15 mars", "dd/MM/yyyy"));
    }

    @Test
    public void recentDatesReadAsTodayOrYesterday() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String[] words = {"Aujourd'hui", "Hier"};

        assertEquals("Aujourd'hui", new Date().format(Date.LITERAL_WITH_TODAY_YESTERDAY_MONTH_YEAR_DATE_FORMATTER, words));
        assertEquals("Hier", new Date(yesterday).format(Date.LITERAL_WITH_TODAY_YESTERDAY_MONTH_YEAR_DATE_FORMATTER, words));
        assertEquals("14 juillet", new Date(new GregorianCalendar(2020, Calendar.JULY, 14))
                .format(Date.LITERAL_WITH_TODAY_YESTERDAY_MONTH_YEAR_DATE_FORMATTER, words));
        assertEquals(true, Date.areDatesTheSameDay(new Date(), new Date()));
        assertEquals(false, Date.areDatesTheSameDay(new Date(yesterday), new Date()));
    }

    @Test
    public void amountsAreParsedFromTextOrJsonAndFormattedWithTheirCurrency() {
        Amount euros = Amount.parse("1234,50EUR");
        assertEquals(1234.5, euros.getAmount(), 0.001);
        assertEquals("EUR", euros.getCurrency());
        assertEquals(12.3, Amount.parse(" +12.3 ").getAmount(), 0.001);
        assertEquals("", Amount.parse("+12.3").getCurrency());
        Amount json = Amount.parse("{\"amount\":12.5,\"currency\":\"USD\"}");
        assertEquals(12.5, json.getAmount(), 0.001);
        assertEquals("USD", json.getCurrency());
        assertNull(Amount.parse("abc"));
        assertNull(Amount.parse("  "));
        assertNull(Amount.parse(null));

        assertEquals("1 234,50 €", spaces(euros.format(Amount.SYMBOL_AMOUNT_FORMATTER)));
        assertEquals("+1 234,50 €", spaces(euros.format(Amount.SIGNED_SYMBOL_AMOUNT_FORMATTER)));
        assertEquals("-12,00 €", spaces(new Amount(-12, "EUR").format(Amount.SIGNED_SYMBOL_AMOUNT_FORMATTER)));
        assertEquals("1 234,50", spaces(new Amount(1234.5, null).format(Amount.CLASSIC_AMOUNT_FORMATTER)));
        assertEquals("+ 12,00", spaces(new Amount(12, "EUR").format(Amount.SIGNED_SPACED_AMOUNT_FORMATTER)));
        String debit = spaces(new Amount(-12, "EUR").format(Amount.SIGNED_SPACED_AMOUNT_FORMATTER));
        assertTrue(debit, debit.startsWith("- ") && debit.endsWith("12,00"));
        assertEquals("1234,50EUR", euros.format(Amount.WEBSERVICE_AMOUNT_FORMATTER));
        assertEquals("1234,50", new Amount(1234.5, null).format(Amount.WEBSERVICE_AMOUNT_FORMATTER));
        assertEquals("Amount format of a date", null, Amount.SYMBOL_AMOUNT_FORMATTER.format(new Date()));

        assertEquals(-1, new Amount(3, "EUR").substract(euros).compareTo(new Amount(0, "EUR")));
        assertEquals(1237.5, euros.add(new Amount(3, "EUR")).getAmount(), 0.001);

        // an amount without currency takes the default one
        Amount.setDefaultCurrency("EUR");
        try {
            assertEquals("EUR", new Amount(3, "").getCurrency());
            assertEquals("GBP", new Amount(3, "GBP").getCurrency());
        } finally {
            Amount.setDefaultCurrency(null);
        }
    }
}
