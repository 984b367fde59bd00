/*
 * Writes a medication report PDF to a file path as soon as the object is constructed, taking its
 * content from a PDFJsonData that the caller builds or that is parsed from a JSON string.
 * initializeData opens an iText Document on a file stream. It then adds a logo-and-title row, a
 * coloured sub-heading, four drug tables and a comment section, and closes the document. Text
 * flows through the shared para field: headText, headSubText and setComment each add the paragraph
 * in progress to the document before replacing it with a new one. So para must already hold a
 * paragraph when they are called, and the caller must add the last one itself.
 */
package com.obvetix.catchme.catchme_common.pdf.aftm_pdf_gen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;

import com.obvetix.catchme.catchme_common.R;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Map;

public class PDFGenerator {
    /**
     * Point size used by the logo cell and by every drug table cell; the header title cell uses 28
     * instead.
     */
    private static final int PARA_FONT_SIZE = 21;
    /**
     * Paragraph currently being filled; the text helpers add it to the document and start the
     * next, so its content depends on which helper ran last.
     */
    Paragraph para = null;
    Document document = null;
    /**
     * Last font built by a text helper; each helper replaces it before building its paragraph.
     */
    Font font = null;
    String fileName = null;
    Map<String, ArrayList<String>> map = null;
    String jsonObject = null;
    /**
     * Passed to iText as the font family argument of every Font built from it, not as a style.
     */
    private int fontStyle = 1;
    private PDFJsonData pdfJsonData;
    /**
     * Running sum of the heights each drug table reports just before it is added.
     */
    float currentPageLocation = 0;
    Activity activity;

    /**
     * Uses an already built data object; the whole PDF is written before the constructor returns.
     */
    public PDFGenerator(Activity activity, String fileName, PDFJsonData jsonObject) {
        this.activity = activity;
        this.fileName = fileName;
        this.pdfJsonData = jsonObject;
        initializeData();
    }

    /**
     * Builds the data object from the JSON text first, because initializeData reads from
     * pdfJsonData.
     */
    public PDFGenerator(Activity activity, String fileName, String jsonObject) {
        this.activity = activity;
        this.fileName = fileName;
        this.jsonObject = jsonObject;
        initialisePdfJsonData();
        initializeData();
    }

    void initialisePdfJsonData() {
        pdfJsonData = new PDFJsonData(activity, jsonObject);
    }

    /**
     * Runs the whole write in one pass. The writer must be bound to the document before open, and
     * every add must fall between open and close, since close finishes the file. Errors are logged
     * or printed rather than thrown to the caller.
     */
    void initializeData() {

        document = new Document();

        try {
            File file = new File(fileName);
            File parentdirectory = file.getParentFile();
            // Creates any missing parent directories so FileOutputStream can create the file
            // inside them.
            if (!parentdirectory.exists()) {
                parentdirectory.mkdirs();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
                // Without a stream nothing can be written, so the method returns before the
                // document is opened.
                return;
            }

            PdfWriter pdfWriter = PdfWriter.getInstance(document, fileOutputStream);
            pdfWriter.createXmpMetadata();

            document.open();

            makeTitleHeaderWithImage(pdfJsonData.getReportHeader());
            // headText first adds this empty paragraph to the document, then replaces para with
            // the sub-heading.
            para = new Paragraph();
            headText(pdfJsonData.getReportSubHeader());
            // One blank line goes under the sub-heading, and the next line adds the sub-heading to
            // the document.
            addEmptyLine(this.para, 1);
            document.add(this.para);

            // Sections are written in this fixed order: stroke prevention, rate control, rhythm,
            // other medications. Each call adds its own heading and table.
            makeTableDrug(pdfJsonData.getStrokePreventionTherapyDrugsTitle(), pdfJsonData.getStrokePreventionTherapyDrugsList(),
                    pdfJsonData.getStrokePreventionTherapyDrugsColomnsList());
            makeTableDrug(pdfJsonData.getRateControlDrugsTitle(), pdfJsonData.getRateControlDrugsList(),
                    pdfJsonData.getRateControlDrugsColomnslist());
            makeTableDrug(pdfJsonData.getRhythmTherapyDrugsTitle(), pdfJsonData.getRhythmTherapyDrugsList(),
                    pdfJsonData.getRhythmTherapyDrugsColomnsList());
            makeTableDrug(pdfJsonData.getOtherMedicationsDrugsTitle(), pdfJsonData.getOtherMedicationsDrugsList(),
                    pdfJsonData.getOtherMedicationsDrugsColomnsList());

            // headSubText adds this empty paragraph with a blank line as spacing and sets the
            // comment header. setComment then adds that header and leaves the comment text in para
            // for the next line to add.
            para = new Paragraph();
            headSubText(pdfJsonData.getCommentHeader());
            setComment(pdfJsonData.getComment());
            document.add(this.para);

            // Closing finishes the PDF; nothing can be added after this point.
            document.close();

        } catch (DocumentException de) {
            Log.e("error", de.getMessage());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a header row with the logo and the title.
     *
     * @param headerTitle
     */
    private void makeTitleHeaderWithImage(String headerTitle) throws IOException, DocumentException {
        Paragraph headerP = new Paragraph();
        // Table with 100 columns, split between image and title.
        PdfPTable table = new PdfPTable(100);
        // The two cells below span 10 and 90 of the 100 columns, so together they fill exactly one
        // row.
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);
        // Here '10' is the image column span
        table.addCell(getTableCell(prepareImage(), 0b01, 10, PARA_FONT_SIZE, Element.ALIGN_LEFT));
        // Here '90' is the header title column span
        table.addCell(getTableCell(headerTitle, 0b01, 90, 28, Element.ALIGN_CENTER));
        // Added straight away, so the header precedes all later content.
        headerP.add(table);
        document.add(headerP);
    }

    /**
     * Prepare the image size and rendering
     */
    private Image prepareImage() throws IOException, BadElementException {
        // Decodes the logo resource to a Bitmap and re-encodes it as PNG bytes, which
        // Image.getInstance reads as image data.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 10;
        options.outHeight = 10;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.catchme_pdf, options);
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        Image logo = Image.getInstance(bos.toByteArray());
        // Halves the logo's width and height as drawn in the PDF.
        logo.scalePercent(50);
        return logo;
    }

    /**
     * Adds para to the document, then starts a new para holding title followed by a colon, in a
     * 21-point font with the colour decoded from the hex string. If the add throws, the error is
     * printed and para keeps its old paragraph.
     */
    public void headText(String title) {
        try {
            this.font = new Font(this.fontStyle, 21, 0, Color.decode("#b1142e"));
            document.add(this.para);
            this.para = new Paragraph(title + ":", this.font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same add-then-replace step as headText, in black 14-point text. Html.fromHtml parses the
     * markup, and joining it with ":" keeps only the plain characters, so "<b>Take daily</b>"
     * becomes "Take daily:".
     */
    public void setComment(String comment) {
        try {
            this.font = new Font(this.fontStyle, 14);
            this.font.setColor(Color.BLACK);
            document.add(this.para);
            this.para = new Paragraph(Html.fromHtml(comment) + ":", this.font);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param title is sub title of heading
     */
    public void headSubText(String title) {
        try {
            this.font = new Font(this.fontStyle, 21);
            this.font.setColor(Color.BLACK);
            this.font.setStyle(Font.BOLD);
            // The blank line is appended to the outgoing paragraph, which puts a gap between
            // earlier content and this heading.
            addEmptyLine(this.para, 1);
            document.add(this.para);

            // A null or blank title becomes "--", so every section still shows a heading; for
            // example " " gives "--" and "Dose" gives "Dose:".
            if ((title != null) && (title.trim().length() != 0)) {
                this.para = new Paragraph(title + ":", this.font);
            } else {
                this.para = new Paragraph("--", this.font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one single-space paragraph to this.para per count, giving blank lines; a count of
     * zero or less adds nothing.
     */
    public void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            this.para.add(new Paragraph(" "));
        }
    }

    /**
     * Helper method to create cell with text.
     */
    private PdfPCell getTableCell(String text, int boldText, int colspan,
                                  int fontSize, int aligning) {
        // boldText is used as both the font family and the style, so 0b01 gives bold text and
        // Font.NORMAL gives normal text. Every text cell is borderless, with 28 points of bottom
        // padding.
        PdfPCell cell = new PdfPCell(new Phrase(text, new Font(boldText,
                fontSize, boldText)));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(aligning);
        cell.setColspan(colspan);
        cell.setPaddingBottom(28);
        return cell;
    }

    /**
     * Helper method to create cell with image.
     */
    private PdfPCell getTableCell(Image image, int boldText, int colspan,
                                  int fontSize, int aligning) {
        // Uses the same border, padding and span settings as the text cell, so image and title
        // cells line up in the header row.
        PdfPCell cell = new PdfPCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        // The zero offsets place the image in the cell's text flow without shifting it.
        cell.addElement(new Chunk(image, 0, 0));
        cell.setHorizontalAlignment(aligning);
        cell.setColspan(colspan);
        cell.setPaddingBottom(28);
        return cell;
    }

    /**
     * Starts a fresh para, so headSubText adds only a blank line before setting the heading. Rows
     * have four cells spanning 39+17+17+17 = 90, the table's column count. A header named "name"
     * (any case) spans 39 and any other non-blank name spans 17, so
     * {"Name","Dose","When","Since",""} fills exactly one header row and the blank entry is
     * skipped.
     */
    public void makeTableDrug(String headline, ArrayList<DrugItem> arrayList, ArrayList<String> listColomn) {
        para = new Paragraph();
        headSubText(headline);
        // number of columns
        PdfPTable table = new PdfPTable(90);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);
        for (String str : listColomn) {
            if (str.trim().length() > 0) {
                if (str.equalsIgnoreCase(PDFJsonData.COL_NAME)) {
                    table.addCell(getTableCell(str, 0b01, 39, PARA_FONT_SIZE, Element.ALIGN_LEFT));
                } else {
                    table.addCell(getTableCell(str, 0b01, 17, PARA_FONT_SIZE, Element.ALIGN_CENTER));
                }
            }
        }
        for (DrugItem drugItem : arrayList) {
            table.addCell(getTableCell(drugItem.getName(), Font.NORMAL, 39, PARA_FONT_SIZE, Element.ALIGN_LEFT));
            table.addCell(getTableCell(drugItem.getDose(), Font.NORMAL, 17, PARA_FONT_SIZE, Element.ALIGN_CENTER));
            table.addCell(getTableCell(drugItem.getWhen(), Font.NORMAL, 17, PARA_FONT_SIZE, Element.ALIGN_CENTER));
            table.addCell(getTableCell(drugItem.getSince(), Font.NORMAL, 17, PARA_FONT_SIZE, Element.ALIGN_CENTER));
        }
        // An empty list still gets one row of dashes, so the table never shows only its header.
        if (arrayList.size() == 0) {
            table.addCell(getTableCell("--", Font.NORMAL, 39, PARA_FONT_SIZE, Element.ALIGN_LEFT));
            table.addCell(getTableCell("--", Font.NORMAL, 17, PARA_FONT_SIZE, Element.ALIGN_CENTER));
            table.addCell(getTableCell("--", Font.NORMAL, 17, PARA_FONT_SIZE, Element.ALIGN_CENTER));
            table.addCell(getTableCell("--", Font.NORMAL, 17, PARA_FONT_SIZE, Element.ALIGN_CENTER));
        }
        currentPageLocation += table.getTotalHeight();
        para.add(table);
        try {
            // Adds the heading left in para by headSubText together with the table, as one
            // paragraph.
            document.add(para);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    public void drawLine() {
    }

}
