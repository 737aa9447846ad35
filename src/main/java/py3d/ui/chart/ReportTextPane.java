/*
 * Sets up a report pane whose document holds seven named styles in one of two sizes, picked once
 * at construction. Callers then build the report only by appending runs with appendText and a
 * style-name constant, and by ending lines with appendNewline. Each layout also installs its own
 * tab stops so that tab-separated columns line up.
 */
package py3d.ui.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * ReportTextPane extends JTextPane to provide the various text styles needed to layout a 
 * report.  The report can be formatted for a large page or a small page.  The text in the 
 * report is a series of styled strings in the Document.
 */
public class ReportTextPane extends JTextPane
{
   /**
    * The constructor only tests for LARGE_LAYOUT, so any other value, not just SMALL_LAYOUT, gets
    * the small styles.
    */
   public static int LARGE_LAYOUT = 0;
   public static int SMALL_LAYOUT = 1;

   /**
    * Names used both to register the styles and to look them up in appendText; both layouts define
    * every one of them.
    */
   public static String PERFORMER_STYLE = "PERFORMER";
   public static String DRILL_TITLE_STYLE = "DRILL_TITLE";
   public static String COORD_HDR_STYLE = "COORD_HDR";
   /**
    * Each LINE2 style differs from its LINE counterpart only by the shadeColor background, and
    * each SET_REF style adds an underline.
    */
   public static String COORD_LINE_STYLE = "COORD_LINE";
   public static String COORD_LINE2_STYLE = "COORD_LINE2";

   public static String COORD_LINE_SET_REF_STYLE = "COORD_LINE_SET_REF";
   public static String COORD_LINE2_SET_REF_STYLE = "COORD_LINE2_SET_REF";

   private StyledDocument document;
   /**
    * Light gray background used by the two LINE2 styles.
    */
   private Color shadeColor = new Color( 232, 232, 232 );

   public ReportTextPane( int pageSize )
   {
      super();

      // The document is installed before the styles are added, so the named styles and the logical
      // style below belong to the document that is shown.
      document = new DefaultStyledDocument();
      setDocument( document );
      // See:  public void setDocument (Document doc)

      if( pageSize == LARGE_LAYOUT )
      {
         applyLargeStyles();
      }
      else
      {
         applySmallStyles();
      }
   }

   /**
    * Small layout: 10-point headings, 9-point Arial coordinate lines, and five left-aligned tab
    * stops at offsets 75, 100, 120, 150 and 350.
    */
   private void applySmallStyles()
   {
      Style style;

      style = document.addStyle( PERFORMER_STYLE, null );
      StyleConstants.setBold( style, true );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 10 );

      style = document.addStyle( DRILL_TITLE_STYLE, null );
      StyleConstants.setBold( style, true );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 10 );

      style = document.addStyle( COORD_HDR_STYLE, null );
      StyleConstants.setBold( style, true );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 9 );

      style = document.addStyle( COORD_LINE_STYLE, null );
      StyleConstants.setBold( style, false );
      StyleConstants.setFontFamily( style, "Arial" );
      StyleConstants.setFontSize( style, 9 );

      style = document.addStyle( COORD_LINE2_STYLE, null );
      StyleConstants.setBold( style, false );
      StyleConstants.setFontFamily( style, "Arial" );
      StyleConstants.setFontSize( style, 9 );
      StyleConstants.setBackground( style, shadeColor );

      style = document.addStyle( COORD_LINE_SET_REF_STYLE, null );
      StyleConstants.setBold( style, false );
      StyleConstants.setUnderline( style, true );
      StyleConstants.setFontFamily( style, "Arial" );
      StyleConstants.setFontSize( style, 9 );

      style = document.addStyle( COORD_LINE2_SET_REF_STYLE, null );
      StyleConstants.setBold( style, false );
      StyleConstants.setUnderline( style, true );
      StyleConstants.setFontFamily( style, "Arial" );
      StyleConstants.setFontSize( style, 9 );
      StyleConstants.setBackground( style, shadeColor );

      // Set Tabs
      List tabList = new ArrayList();
      tabList.add( new TabStop( 75, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE ) );
      tabList.add( new TabStop( 100, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE ) );
      tabList.add( new TabStop( 120, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE ) );
      tabList.add( new TabStop( 150, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE ) );
      tabList.add( new TabStop( 350, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE ) );

      TabStop[] tabs = (TabStop[]) tabList.toArray( new TabStop[0] );
      TabSet tabset = new TabSet( tabs );
      
      // Tab stops are a paragraph attribute, while insertString applies the named styles as
      // character attributes. The tab set is therefore put on the logical paragraph style at the
      // caret rather than on the named styles.
      style = getLogicalStyle();
      StyleConstants.setTabSet( style, tabset );
      setLogicalStyle( style );
   }

   /**
    * Large layout: 13-point headings and 12-point lines, all in Dialog. The first two tab stops
    * are right-aligned, so text after a tab ends at 50 or 80; the stops at 105 and 325 align text
    * by its left edge.
    */
   private void applyLargeStyles()
   {
      Style style;

      style = document.addStyle( PERFORMER_STYLE, null );
      StyleConstants.setBold( style, true );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 13 );

      style = document.addStyle( DRILL_TITLE_STYLE, null );
      StyleConstants.setBold( style, true );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 13 );

      style = document.addStyle( COORD_HDR_STYLE, null );
      StyleConstants.setBold( style, true );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 12 );

      style = document.addStyle( COORD_LINE_STYLE, null );
      StyleConstants.setBold( style, false );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 12 );

      style = document.addStyle( COORD_LINE2_STYLE, null );
      StyleConstants.setBold( style, false );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 12 );
      StyleConstants.setBackground( style, shadeColor );

      style = document.addStyle( COORD_LINE_SET_REF_STYLE, null );
      StyleConstants.setBold( style, false );
      StyleConstants.setUnderline( style, true );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 12 );

      style = document.addStyle( COORD_LINE2_SET_REF_STYLE, null );
      StyleConstants.setBold( style, false );
      StyleConstants.setUnderline( style, true );
      StyleConstants.setFontFamily( style, "Dialog" );
      StyleConstants.setFontSize( style, 12 );
      StyleConstants.setBackground( style, shadeColor );

      // Set Tabs
      List tabList = new ArrayList();
      tabList.add( new TabStop( 50, TabStop.ALIGN_RIGHT, TabStop.LEAD_NONE ) );
      tabList.add( new TabStop( 80, TabStop.ALIGN_RIGHT, TabStop.LEAD_NONE ) );
      tabList.add( new TabStop( 105, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE ) );
      tabList.add( new TabStop( 325, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE ) );

      TabStop[] tabs = (TabStop[]) tabList.toArray( new TabStop[0] );
      TabSet tabset = new TabSet( tabs );
      
      style = getLogicalStyle();
      StyleConstants.setTabSet( style, tabset );
      setLogicalStyle( style );
   }

   /**
    * Add text to the end of document:
    */
   public void appendText( String text, String styleName )
   {
      // Always inserts at the current length, so text lands at the end. A null name inserts with
      // no attributes, and an unknown name does the same, because getStyle returns null for it.
      // The end offset is always valid, so the ignored exception does not arise here.
      try
      {
         if( styleName == null )
         {
            document.insertString( document.getLength(), text, null );
         }
         else
         {
            document.insertString( document.getLength(), text, document.getStyle( styleName ) );
         }
      }
      catch( BadLocationException e)
      {
      }
   }

   /**
    * Add a <newline> to the end of document:
    */
   public void appendNewline()
   {
      // Inserted without a style, ending the current paragraph.
      appendText( "\n", null );
   }
}
