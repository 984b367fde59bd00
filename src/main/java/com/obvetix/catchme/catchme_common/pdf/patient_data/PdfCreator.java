/*
 * Renders a JSON tree of patient records into a PDF file. createPdf opens the output file and an
 * iText document, installs a logo header and a page-number footer, and writes a title block with
 * patient and HCP details. It then walks the JSON recursively with create: arrays of objects
 * become section titles, strings become two-column rows or separator lines, and other arrays
 * become multi-column rows. The document and writer fields are shared by every helper during one
 * createPdf call. measure, createTitle and addSeparator read the writer's vertical position to
 * decide page breaks.
 */
package com.obvetix.catchme.catchme_common.pdf.patient_data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvetix.catchme.catchme_common.R;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfCreator {

    private static final int SUB_TITLE_FONT_SIZE = 17;
    private static final int PARA_FONT_SIZE = 17;
    private static final int TITLE_FONT_SIZE = 18;
    private final Context context;

    /**
     * Set by createPdf and used by every helper that adds content, so those helpers work only
     * inside a createPdf call.
     */
    private Document document;
    private PdfWriter writer;
    /**
     * Page height in points, refreshed by measure.
     */
    private float pageHeight;
    /**
     * The writer's current vertical position, counted from the bottom edge of the page, so it
     * shrinks as content is added; 200 means about 200 points remain above the bottom edge.
     */
    private float remainingHeight;
    /**
     * Vertical position right after document.open(), the top of the writable area on a blank page;
     * addSeparator compares against it.
     */
    private float emptyPagePosition;
    private String patientName, patientEmail, hcpEmail;
    /**
     * Room in points a non-top-level title needs; with less left, createTitle starts a new page so
     * the title is not stranded at the bottom.
     */
    private float heightToUse = 250;

    public PdfCreator(Context context, String patientName, String patientEmail, String hcpEmail) {
        this.context = context;
        this.patientEmail = patientEmail;
        this.hcpEmail = hcpEmail;
        this.patientName = patientName;
    }

    /**
     * Any existing file at path is deleted and rewritten. JSON, document and IO errors are passed
     * to the caller, because the file is then incomplete.
     */
    public void createPdf(String path, String title, JSONArray data) throws JSONException, DocumentException, IOException {
        // Declared outside the try so the finally block can close it even when building fails,
        // which leaves an incomplete PDF on disk.
        OutputStream file1 = null;
        try {
            File file = new File(path);

            // Creates missing directories so FileOutputStream can open the path.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            if (file.exists()) {
                file.delete();
            }

            file1 = new FileOutputStream(path);

            document = new Document();
            //create PdfWriter for the document
            writer = PdfWriter.getInstance(document, file1);

            // iText expects XMP metadata to be requested before document.open().
            writer.createXmpMetadata();
            // Header and footer are installed before open() so the first page already carries
            // them.
            setHeader();

            document.open();
            // Read before any content is added, so it marks the top of the writable area on a
            // fresh page.
            emptyPagePosition = writer.getVerticalPosition(true);

            createHeader(patientName, patientEmail, hcpEmail, title);
            // Starts at depth 0, so only first-level titles get the depth-0 page break in
            // createTitle.
            create(data, 0);

            // close() finishes the PDF structure; if an exception skips it, only the finally block
            // closes the stream.
            document.close();

        } finally {
            if (file1 != null) {
                try {
                    file1.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The header is right-aligned, borderless and holds the logo; the footer's numbered flag makes
     * iText append the page number to its empty phrase.
     */
    private void setHeader() throws IOException, DocumentException {
        Phrase phrase = new Phrase();
        // The Element overload returns its table instead of adding it, so the logo row lands in
        // the header phrase rather than the body; its value cell is null.
        phrase.add(createKeyValuesPair(prepareImage(context), null));

        HeaderFooter header = new HeaderFooter(phrase, false);
        header.setAlignment(Element.ALIGN_RIGHT);
        header.setBorder(HeaderFooter.NO_BORDER);
        header.setBorderColor(harmony.java.awt.Color.WHITE);

        document.setHeader(header);

        // Footer shows the page number
        header = new HeaderFooter(new Phrase(), true);
        header.setAlignment(Element.ALIGN_CENTER);
        header.setBorder(HeaderFooter.NO_BORDER);
        document.setFooter(header);
    }

    /**
     * Decodes the logo resource to a Bitmap, re-encodes it as PNG in memory (the quality value has
     * no effect on lossless PNG), and wraps the bytes as an iText Image scaled to 40 percent.
     */
    public static Image prepareImage(Context context) throws IOException, BadElementException {
        Image image = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BitmapFactory.Options bmpFactoryOp = new BitmapFactory.Options();
        bmpFactoryOp.outWidth = 10;
        bmpFactoryOp.outHeight = 10;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.catchme_pdf, bmpFactoryOp);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        image = com.lowagie.text.Image.getInstance(byteArrayOutputStream.toByteArray());
        image.scalePercent(40);
        return image;
    }

    /**
     * Writes a centered bold title and two body lines, each followed by one blank line; name N and
     * e-mail E give "Patient : N(E)", and a null argument prints as "null" through string
     * concatenation.
     */
    private void createHeader(String patientName, String patientEmail, String hcpEmail, String title) throws DocumentException, IOException {

        //Create title
        Paragraph p = new Paragraph(title, new Font(Font.TIMES_ROMAN, TITLE_FONT_SIZE, Font.BOLD));
        p.setAlignment(Paragraph.ALIGN_CENTER);
        addEmptyLine(p, 1);
        document.add(p);

        String name = "Patient : " + patientName;
        name += "(" + patientEmail + ")";
        p = new Paragraph(name, new Font(Font.TIMES_ROMAN, PARA_FONT_SIZE));
        addEmptyLine(p, 1);
        document.add(p);

        String hcp = "HCP : " + hcpEmail;


        p = new Paragraph(hcp, new Font(Font.TIMES_ROMAN, PARA_FONT_SIZE));
        addEmptyLine(p, 1);
        document.add(p);
    }

    /*
     * Adds the titles and records described by the JSON array to the document
     *
     * @param parent
     * @throws JSONException
     * @throws DocumentException
     */
    private void create(JSONArray parent, int count) throws JSONException, DocumentException {

        // Parse through object.
        // if sub-object => create title
        // if String=> create table

        for (int i = 0; i < parent.length(); i++) {
            // These reads sit outside the try, so an entry that is not an object ends the whole
            // build instead of being skipped.
            JSONObject child = parent.getJSONObject(i);

            // Only the first key of each object is used, so each object is expected to hold a
            // single key.
            String key = child.names().getString(0);

            Object object = child.get(key);

            try {

                // If it is a title
                if (object instanceof JSONArray && ((JSONArray) object).get(0) instanceof JSONObject) {

                    // The first entry of any array passes -1 and never takes the depth-0 branch.
                    // At top level, the first section stays under the header block, and each later
                    // section starts a fresh page.
                    if (i == 0)
                        createTitle(key, -1);
                    else
                        createTitle(key, count);
                    // Children are written one level deeper, so their titles only break the page
                    // when space runs short.
                    create((JSONArray) object, count + 1);
                }
                // If it is a record
                else {
                    if (object instanceof String) {
                        // The key "separator" is reserved: its string value is ignored and a line
                        // is drawn instead.
                        if (key.equals("separator")) {
                            addSeparator();
                        } else {
                            // A String argument picks the two-column overload.
                            createKeyValuesPair(key, (String) object);
                        }
                    } else {
                        // A String[] picks the varargs overload: one cell per value plus the key
                        // cell.
                        createKeyValuesPair(key, getStrings((JSONArray) object));

                    }
                }
            } catch (JSONException jCause) {
                // Logged and skipped, so one bad entry drops only that entry and the loop goes on.
                jCause.printStackTrace();
            }
        }
    }

    /**
     * Create string array from json array
     */
    public static String[] getStrings(JSONArray array) throws JSONException {
        // A null array yields null rather than an empty array.
        if (array == null) {
            return null;
        }
        String[] stringArray = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            stringArray[i] = array.getString(i);
        }

        return stringArray;
    }

    /**
     * Callers compare the two values right after refreshing them.
     */
    private void measure() {
        pageHeight = writer.getPageSize().getHeight();
        remainingHeight = writer.getVerticalPosition(true);
    }

    private void createTitle(String title, int count) throws DocumentException {
        measure();
        harmony.java.awt.Color color = harmony.java.awt.Color.black;
        measure();
        // Depth-0 titles take this branch whenever the position is below the full page height,
        // which the top margin makes the usual case; only they are drawn in the decoded accent
        // colour.
        if (count == 0 && remainingHeight < pageHeight) {
            document.newPage();
            color = harmony.java.awt.Color.decode("#b1142e");
        } else if (remainingHeight < heightToUse) {
            // Other titles break only when less than heightToUse is left: at position 200, 200 <
            // 250 gives a new page; at 400 the title stays.
            document.newPage();
            color = harmony.java.awt.Color.black;
        }
        // "empty" marks a blank title that still takes its line and trailing space.
        if (title.equals("empty")) {
            title = "";
        }
        Paragraph p = new Paragraph(title,
                new Font(Font.TIMES_ROMAN, TITLE_FONT_SIZE, Font.BOLD, color));

        // Two blank lines separate a title from the rows below it.
        addEmptyLine(p, 2);
        document.add(p);
    }


    /**
     * A bold paragraph at sub-title size with no trailing blank line.
     */
    private void createSubTitle(String subTitle) throws DocumentException {
        Paragraph p = new Paragraph(subTitle,
                new Font(Font.TIMES_ROMAN, SUB_TITLE_FONT_SIZE, Font.BOLD));

        document.add(p);
    }

    /**
     * Full-width row with the key left-aligned and one centered cell per value; three values give
     * a four-column table of equal widths. An empty array gives a one-column row holding only the
     * key.
     */
    private void createKeyValuesPair(String subTitle, String... values) throws DocumentException {
        PdfPTable table = new PdfPTable(values.length + 1);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);

        if (subTitle.equals("empty")) {
            subTitle = "";
        }
        table.addCell(getLeftTableCell(subTitle, 0));

        for (int j = 0; j < values.length; j++) {
            // Constant-first equals means a null value does not throw here; "empty" becomes a
            // blank cell.
            if (!"empty".equals(values[j])) {
                table.addCell(getTableCell(values[j], 0));
            } else {
                table.addCell(getTableCell("", 0));
            }
        }

        document.add(table);
    }

    /**
     * Same layout as the varargs version for one value; value must be non-null because equals is
     * called on it.
     */
    private void createKeyValuesPair(String subTitle, String value) throws DocumentException {
        PdfPTable table = new PdfPTable(2);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);

        if (subTitle.equals("empty")) {
            subTitle = "";
        }
        table.addCell(getLeftTableCell(subTitle, 0));
        if (!value.equals("empty"))
            table.addCell(getTableCell(value, 0));
        else
            table.addCell(getTableCell("", 0));

        document.add(table);
    }

    /**
     * Returns the two-cell table without adding it, so the caller decides where it goes; setHeader
     * uses it for the logo.
     */
    private PdfPTable createKeyValuesPair(Element title, Element value) throws DocumentException {
        PdfPTable table = new PdfPTable(2);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);

        table.addCell(getTableCell(title, 0));
        table.addCell(getTableCell(value, 0));
        return table;
    }

    /**
     * Left-aligned cell for keys; the 28-point bottom padding sets the spacing between rows.
     */
    private PdfPCell getLeftTableCell(String text, int span) {
        PdfPCell cell = new PdfPCell(new Phrase(text, new Font(Font.TIMES_ROMAN, PARA_FONT_SIZE, Font.NORMAL)));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(span);
        cell.setPaddingBottom(28);
        return cell;
    }

    /**
     * Same as getLeftTableCell but centered, used for values.
     */
    private PdfPCell getTableCell(String text, int span) {
        PdfPCell cell = new PdfPCell(new Phrase(text, new Font(Font.TIMES_ROMAN, PARA_FONT_SIZE, Font.NORMAL)));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setColspan(span);
        cell.setPaddingBottom(28);
        return cell;
    }

    /**
     * An Image is wrapped in a Chunk at offset 0,0 so it sits inline in the cell's content; other
     * elements are added as they are.
     */
    private PdfPCell getTableCell(Element text, int span) {
        PdfPCell cell = new PdfPCell();
        if (text instanceof Image) {
            cell.addElement(new Chunk((Image) text, 0, 0));
        } else {
            cell.addElement(text);
        }

        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setColspan(span);
        cell.setPaddingBottom(28);
        return cell;
    }

    /**
     * Each appended paragraph holds a single space, adding one line of vertical space.
     */
    public void addEmptyLine(Paragraph paragraph, int number) {


        for (int i = 0; i < number; i++) {
            Paragraph p = new Paragraph(" ");
            paragraph.add(p);
        }
    }

    public void addSeparator() throws DocumentException {
        // The position only shrinks as content is added, so a value at or above emptyPagePosition
        // means the page is still blank, and a separator never opens a page.
        measure();
        // Nothing written on this page yet
        if (this.remainingHeight >= emptyPagePosition) {
            return;
        }



        Paragraph p = new Paragraph();
        // A 1-point black line across 100 percent of the width, followed by two blank lines.
        LineSeparator separator = new LineSeparator(1.0f, 100, harmony.java.awt.Color.BLACK, Element.ALIGN_CENTER, 0);
        p.add(separator);

        addEmptyLine(p, 2);
        document.add(p);
    }
}
