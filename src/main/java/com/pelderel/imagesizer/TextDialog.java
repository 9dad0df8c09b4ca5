/*
 * Runs a dialog where the user types text, styles it and places it over a scaled preview of a
 * background image, building up a list of TextParameters for the caller to read after OK. The last
 * entry in that list is the live text. Every edit, style change or gesture calls renderPreview,
 * whose renderText draws the committed entries and then rebuilds the live entry from the current
 * controls, the position inner, currentAngle and currentAlignment. Add More Text commits the live
 * entry and starts a new one, and Undo drops the newest committed entry. Drags on the preview move
 * or rotate the text that getSelectedText finds under the pointer, a right-button drag changes the
 * shared shear values, and the wheel rotates in 5-degree steps.
 */
package com.pelderel.imagesizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextDialog extends JDialog {

  /**
   * Pixel size of the preview panel; renderPreview sizes both canvasImage and the scaled
   * background from the panel, so these bound both.
   */
  public static final int PREV_WIDTH = 470;
  public static final int PREV_HEIGHT = 370;
  private javax.swing.JTextArea txtInput;
  JScrollPane areaScrollPane;
  private JToggleButton btnBold;
  private JToggleButton btnItalic;
  private JToggleButton btnUnderline;
  private javax.swing.JComboBox cmbFont;
  private javax.swing.JComboBox cmbSize;
  private javax.swing.JComboBox cmbInsertSymbols;
  private javax.swing.JLabel lblFont;
  private javax.swing.JLabel lblSize;
  private javax.swing.JButton btnOk;
  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnRotate;
  private javax.swing.JButton btnAddMore;
  private javax.swing.JButton btnUndo;
  private TextPreview pnlPreview;
  private JComboBox comboTextStyles;
  static final String[] styles = {"Plain", "Outline"};
  private JButton btnColorChooser;
  private Image backgroundImage;
  private float scale;
  private Color backgroundColor = Color.BLUE;
  GraphicsEnvironment ge;
  String[] fontNames;
  String[] fontSizes;
  /**
   * Choices for the insert-symbol combo; index 0 is a placeholder label that
   * SymbolInsertedListener never inserts.
   */
  String[] symbols = new String[]{"Symbol", "\u2600",
      "\u2601", "\u2602", "\u2603", "\u2605", "\u2606", "\u260e", "\u261c",
      "\u261d", "\u261e", "\u261f", "\u263a", "\u263b", "\u263c", "\u263d", "\u263e",
      "\u2648", "\u2649", "\u264a", "\u264b", "\u264c", "\u264d", "\u264e", "\u264f",
      "\u2650", "\u2651", "\u2652", "\u2653", "\u2661", "\u2667", "\u2669",
      "\u266a", "\u266b", "\u266c", "\u2665", "\u2670", "\u2671", "\u2702",
      "\u2708", "\u271a", "\u2733", "\u2734", "\u273f", "\u2766", "\u2767"};
  ComboBoxRenderer renderer;
  public Image canvasImage;
  boolean stretched;
  /**
   * Every text placed on the image, in drawing order; the last element is the live entry, rebuilt
   * on each render, and the earlier ones are committed and keep their own font, text, colour,
   * location and angle.
   */
  private List<TextParameters> textParameters;
  Font fntCurrent;
  boolean isBold = false;
  boolean isItalic = false;
  boolean isUnderlined = false;
  BoldButtonAction btnBoldAction = new BoldButtonAction();
  ItalicButtonAction btnItalicAction = new ItalicButtonAction();
  UnderlineButtonAction btnUnderlineAction = new UnderlineButtonAction();
  ChooseColorAction btnChooseColorAction = new ChooseColorAction();
  OkButtonAction btnOkAction = new OkButtonAction();
  CancelButtonAction btnCancelAction = new CancelButtonAction();
  AddMoreButtonAction btnAddMoreAction = new AddMoreButtonAction();
  UndoButtonAction btnUndoAction = new UndoButtonAction();
  int size;
  private Color foreColor = Color.CYAN;
  private TextInputListener txtListener;
  /**
   * Extra attributes merged into fntCurrent; renderPreview only ever puts the underline flag here,
   * and clears the map when underlining is off.
   */
  Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
  int X;
  int Y;
  private boolean result = false;
  private javax.swing.JComboBox comboSyle;
  private Dimension renderSize;
  /**
   * Background scaled to fit the preview; it is created on the first render and reused after that.
   */
  private Image render;
  /**
   * Top-left offset, in panel pixels, of the scaled background inside the preview; it is
   * recomputed each render and added into text positions and hit tests.
   */
  private Point corner;
  private boolean textToRender;
  private boolean textMoveMode;
  private boolean textMoveMod;
  private Cursor moveCursor;
  private Cursor normalCursor;
  /**
   * Pointer positions for the current drag; start is moved to the latest point after each drag
   * event, so each step applies only the movement since the previous event.
   */
  private Point start;
  private Point end;
  private Point realStart;
  private Point realEnd;
  /**
   * Position of the live text in background-image pixels, starting at the image centre and moved
   * by drags; each snapshot copies it into its location.
   */
  private Point inner;
  /**
   * Rotation of the live text in degrees, as getSelectedText converts angles with Math.toRadians;
   * drags and the wheel change this instead of the live entry's angle, because that entry is
   * rebuilt from it on every render.
   */
  private float currentAngle;
  private float angle;
  /**
   * Armed by the rotate button and cleared on the next mouse release, so one press, drag and
   * release rotates once; rotationMod marks that the drag in progress is a rotation.
   */
  protected boolean rotationMode;
  protected boolean rotationMod;
  private JToggleButton btnJustifyLeft;
  private JToggleButton btnJustifyCenter;
  private JToggleButton btnJustifyRight;
  protected Alignment currentAlignment = Alignment.CENTER;
  /**
   * Shear amounts accumulated by right-button drags and copied into each new snapshot.
   */
  private float skewX = 0;
  private float skewY = 0;
  private boolean sheerMod = false;
  private boolean eliptic;
  /**
   * Index in textParameters of the entry under the pointer at the last press or wheel event, or -1
   * when no text was hit, in which case drags do nothing.
   */
  protected int textToMove;

  public TextDialog(EditDialog editDialog, Image bgImage, int X, int Y, float scale, boolean eliptic) {
    // The owner must be set here, because initGUI positions the dialog from the owner's bounds.
    super(editDialog, true);
    corner = new Point();
    start = new Point();
    end = new Point();
    realStart = new Point();
    realEnd = new Point();
    inner = new Point();
    this.eliptic = eliptic;
    moveCursor = new Cursor(Cursor.MOVE_CURSOR);
    normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    this.X = 0;
    this.Y = 0;
    ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    fontNames = ge.getAvailableFontFamilyNames(getLocale());
    fontSizes = new String[]{"8", "9", "10", "11", "12", "14", "16", "18",
      "20", "22", "24", "26", "28", "36", "48", "72", "108", "144"};
    renderer = new ComboBoxRenderer();
    // Default font until the first successful render: fontSizes[6] is "16", so plain 16 point;
    // renderPreview replaces it from the combo selections.
    fntCurrent = new Font("Sans Serif", Font.PLAIN, Integer.parseInt(fontSizes[6]));
    // initGUI runs first because it sets the dialog height that the bottom buttons are placed
    // from; initComponents creates pnlPreview and the inputs, which initInputs then attaches mouse
    // listeners to.
    initGUI();
    initComponents();
    initInputs();
    // setSelected does not fire the action listener, so this marks centre alignment without
    // triggering a render.
    btnJustifyCenter.setSelected(true);
    backgroundImage = bgImage;
    textParameters = new LinkedList<TextParameters>();
    // The list starts with one live entry holding the default font, the placeholder text and the
    // current position.
    createTextParameters();
    FontMetrics metrics = backgroundImage.getGraphics().getFontMetrics(textParameters.get(textParameters.size() - 1).font);
    Rectangle2D bounds = metrics.getStringBounds(textParameters.get(textParameters.size() - 1).text, backgroundImage.getGraphics());
    // Centres the live text on the background image: x is half the image width, and y is half the
    // height pushed down by half the measured text height, so an 800x600 image with 20-pixel-high
    // text gives (400, 310).
    inner.x = backgroundImage.getWidth(null) / 2;
    inner.y = backgroundImage.getHeight(null) / 2 + ((int) bounds.getHeight()) / 2;
    textParameters.get(textParameters.size() - 1).location.setLocation(inner);
    // Runs on the event thread after construction: selecting index 14 of fontSizes picks "48" and
    // fires the font listener, a render follows, and the placeholder text is selected in the
    // focused area so typing replaces it.
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        TextDialog.this.cmbSize.setSelectedIndex(14);
        TextDialog.this.renderPreview();
        TextDialog.this.txtInput.requestFocus();
        TextDialog.this.txtInput.selectAll();
      }
    });
  }

  /**
   * Same setup as the other constructor, but for a TextOnlyDialog owner; it does not copy inner
   * into the live entry here, and the deferred size selection differs.
   */
  public TextDialog(TextOnlyDialog editDialog, Image bgImage, int X, int Y, float scale, boolean eliptic) {
    super(editDialog, true);
    corner = new Point();
    start = new Point();
    end = new Point();
    realStart = new Point();
    realEnd = new Point();
    inner = new Point();
    this.eliptic = eliptic;
    this.X = 0;
    this.Y = 0;
    ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    fontNames = ge.getAvailableFontFamilyNames(getLocale());
    fontSizes = new String[]{"8", "9", "10", "11", "12", "14", "16", "18",
      "20", "22", "24", "26", "28", "36", "48", "72", "108", "144"};
    renderer = new ComboBoxRenderer();
    fntCurrent = new Font("Sans Serif", Font.PLAIN, Integer.parseInt(fontSizes[6]));
    initGUI();
    initComponents();
    initInputs();
    btnJustifyCenter.setSelected(true);
    backgroundImage = bgImage;
    textParameters = new LinkedList<TextParameters>();
    createTextParameters();
    FontMetrics metrics = backgroundImage.getGraphics().getFontMetrics(textParameters.get(textParameters.size() - 1).font);
    Rectangle2D bounds = metrics.getStringBounds(textParameters.get(textParameters.size() - 1).text, backgroundImage.getGraphics());
    inner.x = backgroundImage.getWidth(null) / 2;
    inner.y = backgroundImage.getHeight(null) / 2 + ((int) bounds.getHeight()) / 2;
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        // Index 7 of fontSizes is "18".
        TextDialog.this.cmbSize.setSelectedIndex(7);
        TextDialog.this.renderPreview();
        TextDialog.this.txtInput.requestFocus();
        TextDialog.this.txtInput.selectAll();
      }
    });
  }

  /**
   * Wires the preview's mouse handling: a press picks the target text and the gesture, drags apply
   * that gesture step by step, release ends it, and the wheel rotates.
   */
  private void initInputs() {

    pnlPreview.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent evt) {
      }

      @Override
      public void mousePressed(MouseEvent evt) {
        int thisX = evt.getX();
        int thisY = evt.getY();
        // Hit-tests before the gesture is chosen, so every gesture acts on the topmost text under
        // the press point, or on nothing when this returns -1.
        textToMove = getSelectedText(thisX, thisY);
        // The right button always means shear, even while rotation is armed; otherwise an armed
        // rotate button makes this press a rotation, and any other press moves the text.
        if (evt.getButton() == MouseEvent.BUTTON3) {
          sheerMod = true;
        } else if (rotationMode) {
          rotationMod = true;
        } else {
          textMoveMode = true;
          textMoveMod = true;
          TextDialog.this.setCursor(moveCursor);
        }
        start.setLocation(thisX, thisY);
      }

      @Override
      public void mouseReleased(MouseEvent evt) {
        // Disarms rotation after one drag, so the rotate button must be clicked again before
        // another rotation.
        if (rotationMode) {
          rotationMod = false;
          rotationMode = false;
        }
        if (textMoveMode) {
          textMoveMode = false;
          textMoveMod = true;
        }
        if (sheerMod) {
          sheerMod = false;
          textMoveMod = true;
        }
        TextDialog.this.setCursor(normalCursor);
      }
    });
    pnlPreview.addMouseMotionListener(new MouseMotionListener() {

      public void mouseMoved(MouseEvent e) {
      }

      public void mouseDragged(MouseEvent e) {
        if (textToMove == -1) {
          return;
        }
        int thisX = e.getX();
        int thisY = e.getY();
        end.setLocation(thisX, thisY);
        // getScale gives image pixels per preview pixel; the inverse is preview pixels per image
        // pixel, so a 1000-pixel-high image shown 370 high gives 0.37.
        double scale = getScale(backgroundImage, render);
        scale = 1 / scale;
        if (rotationMod) {
          // The angle changes by the pointer travel in pixels, read as degrees, with the sign
          // taken from the vertical direction: a 12-pixel drag downward adds 12 degrees, and the
          // same drag upward subtracts 12.
          double distance = start.distance(end);
          // The live entry is rebuilt from currentAngle on every render, so its rotation has to go
          // there rather than into its own angle field.
          if (textToMove == textParameters.size() - 1) {
            if (end.y > start.y) {
              currentAngle += distance;
            } else {
              currentAngle -= distance;
            }
          } else {
            if (end.y > start.y) {
              TextParameters parameters = textParameters.get(textToMove);
              parameters.angle += distance;
            } else {
              TextParameters parameters = textParameters.get(textToMove);
              parameters.angle -= distance;
            }
          }
          renderPreview();

        } else if (sheerMod) {
          int deltaX = end.x - start.x;
          int deltaY = end.y - start.y;
          // Shear grows by one unit per 30 pixels dragged, so a 15-pixel move to the right adds
          // 0.5 to skewX.
          skewX += deltaX / 30.0f;
          skewY += deltaY / 30.0f;
          renderPreview();

        } else if (textMoveMode) {
          // Converts the preview movement into background-image pixels: at scale 0.37, a 10-pixel
          // drag moves the text 27 image pixels.
          int deltaX = (int) ((end.x - start.x) / scale);
          int deltaY = (int) ((end.y - start.y) / scale);
          // When the preview shows the image enlarged, the raw pixel delta is used as it is.
          if (scale > 1) {
            deltaX = end.x - start.x;
            deltaY = end.y - start.y;
          }
          // The live entry moves through inner, which renderText copies into it; committed entries
          // move their own location.
          if (textToMove == textParameters.size() - 1) {
            inner.x += deltaX;
            inner.y += deltaY;
          } else {
            textParameters.get(textToMove).location.x += deltaX;
            textParameters.get(textToMove).location.y += deltaY;
          }
          renderPreview();
        }
        start.setLocation(thisX, thisY);



      }
    });
    pnlPreview.addMouseWheelListener(new MouseWheelListener() {

      public void mouseWheelMoved(MouseWheelEvent e) {
        // Each wheel event hit-tests at its own position and turns the text under it by 5 degrees,
        // a positive rotation adding and a negative one subtracting; as with drags, the live
        // entry's rotation goes into currentAngle.
        textToMove = getSelectedText(e.getX(), e.getY());
        if (textToMove == -1) {
          return;
        }
        if (textToMove == textParameters.size() - 1) {
          if (e.getWheelRotation() > 0) {
            currentAngle += 5;
          } else {
            currentAngle -= 5;
          }

        } else {
          if (e.getWheelRotation() > 0) {
            textParameters.get(textToMove).angle += 5;
          } else {
            textParameters.get(textToMove).angle -= 5;
          }
        }
        renderPreview();
      }
    });
  }

  /**
   * Tests from the last entry to the first, so the most recently placed text wins where texts
   * overlap. Each box comes from the text's measured size in preview pixels, the click is rotated
   * into the box's unrotated frame, and the index of the first hit is returned, or -1.
   */
  protected int getSelectedText(int thisX, int thisY) {
    double scale = getScale(backgroundImage, render);
    scale = 1 / scale;
    // canvasImage provides a font render context that matches the preview drawing, so at least one
    // render must have happened before the first press.
    Graphics2D g = (Graphics2D) canvasImage.getGraphics();
    FontRenderContext frc = g.getFontRenderContext();
    for (int i = textParameters.size() - 1; i >= 0; i--) {
      TextParameters t = textParameters.get(i);
      // renderText does not draw empty texts, so they cannot be hit.
      if (t.text.length() == 0) {
        continue;
      }
      // Measures at the size the text was last drawn at: fontScale is 1 when the background is
      // shown stretched, and the image-to-preview scale otherwise.
      Font newf = t.font.deriveFont(t.font.getSize() * t.fontScale);
      TextLayout tl = new TextLayout(t.text, newf, frc);
      StringTokenizer tx = new StringTokenizer(t.text, "\n");
      // A text made only of newlines splits into nothing, so it is counted as one line.
      int lines = t.text.split("\n").length;
      if (lines == 0) {
        lines = 1;
      }
      int w = -1;
      while (tx.hasMoreElements()) {
        tl = new TextLayout(tx.nextToken(), newf, frc);
        if (tl.getBounds().getWidth() > w) {
          w = (int) tl.getBounds().getWidth();
        }
      }
      Rectangle rect = new Rectangle((int) (t.location.x * scale), (int) (t.location.y * scale), (int) (w * scale), (int) ((tl.getBounds().getHeight() * lines) * scale));
      // Rotate the clicked point back by the text angle around the text origin
      Point testPnt = new Point(rect.x + corner.x + (int) ((thisX - rect.x - corner.x) * Math.cos(Math.toRadians(-t.angle)) - (thisY - rect.y - corner.y) * Math.sin(Math.toRadians(-t.angle))), rect.y + corner.y + (int) ((thisX - rect.x - corner.x) * Math.sin(Math.toRadians(-t.angle)) + (thisY - rect.y - corner.y) * Math.cos(Math.toRadians(-t.angle))));
      // Shifts the box left by half its width and up by one line height, then into panel
      // coordinates by adding corner, so the location sits at its horizontal centre and one line
      // below its top.
      rect.x -= (rect.width / 2) - corner.x;
      rect.y -= (rect.height / lines) - corner.y;
      if (rect.contains(testPnt)) {
        // The Graphics from getGraphics is disposed on both exits.
        g.dispose();
        return i;
      }
    }
    g.dispose();
    return -1;
  }

  /**
   * Builds the editing controls at fixed positions in a null layout and wires them so that each
   * change re-renders the preview.
   */
  private void initComponents() {

    setLayout(null);
    pnlPreview = new TextPreview();
    txtInput = new javax.swing.JTextArea();
    btnBold = new JToggleButton();
    btnItalic = new JToggleButton();
    btnUnderline = new JToggleButton();
    btnColorChooser = new JButton();
    btnRotate = new JButton();
    comboSyle = new javax.swing.JComboBox();
    btnJustifyLeft = new JToggleButton();
    btnJustifyCenter = new JToggleButton();
    btnJustifyRight = new JToggleButton();
    areaScrollPane = new JScrollPane(txtInput);
    cmbFont = new javax.swing.JComboBox(fontNames);
    cmbSize = new javax.swing.JComboBox(fontSizes);
    cmbInsertSymbols = new javax.swing.JComboBox(symbols);
    SymbolBoxRenderer symbolRenderer = new SymbolBoxRenderer(cmbFont);
    cmbInsertSymbols.setRenderer(symbolRenderer);
    lblFont = new javax.swing.JLabel("Font: ");
    lblSize = new javax.swing.JLabel("Size: ");
    comboTextStyles = new JComboBox(styles);
    // Editable, so the user can type a size that is not in the list; renderPreview skips rendering
    // while the typed value is not an integer.
    cmbSize.setEditable(true);
    this.lblFont.setFont(new java.awt.Font("Sans", Font.BOLD, 12));
    this.lblSize.setFont(new java.awt.Font("Sans", Font.BOLD, 12));
    this.lblFont.setText("Font: ");
    this.lblSize.setText("Size: ");
    this.lblFont.setVisible(true);
    this.lblSize.setVisible(true);
    this.lblFont.setBounds(10, 10, 40, 20);
    this.cmbFont.setBounds(60, 10, 190, 20);
    this.lblSize.setBounds(250, 10, 40, 20);
    this.cmbSize.setBounds(280, 10, 50, 20);
    this.btnJustifyLeft.setBounds(150, 40, 30, 30);
    this.btnJustifyCenter.setBounds(190, 40, 30, 30);
    this.btnJustifyRight.setBounds(230, 40, 30, 30);
    this.btnBold.setBounds(10, 40, 30, 30);
    this.btnItalic.setBounds(50, 40, 30, 30);
    this.btnUnderline.setBounds(90, 40, 30, 30);
    this.btnRotate.setBounds(280, 40, 180, 30);
    this.txtInput.setBounds(0, 0, 320, 50);
    this.cmbInsertSymbols.setBounds(370, 80, 100, 50);
    this.areaScrollPane.setBounds(10, 80, 350, 50);
    this.btnColorChooser.setBounds(350, 10, 100, 20);
    this.comboTextStyles.setBounds(170, 40, 80, 20);
    pnlPreview.setLocation(10, 140);
    pnlPreview.setSize(PREV_WIDTH, PREV_HEIGHT);
    pnlPreview.setLayout(null);
    pnlPreview.setBorder(new javax.swing.border.EtchedBorder());
    cmbFont.setRenderer(renderer);
    txtInput.setMargin(new java.awt.Insets(4, 4, 4, 4));
    txtInput.setLineWrap(true);
    txtInput.setWrapStyleWord(true);
    txtInput.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
    // The placeholder is set before the document listener is added, so it does not trigger a
    // render during construction.
    txtInput.setText("Enter Text");
    txtListener = new TextInputListener();
    txtInput.getDocument().addDocumentListener(txtListener);
    FontInfoChangedListener fntListener = new FontInfoChangedListener();
    SymbolInsertedListener insertSymbolListener = new SymbolInsertedListener();
    // Serif is selected before the item listener is attached, so this also causes no render during
    // construction; the first render then uses Serif.
    cmbFont.setSelectedItem("Serif");
    cmbFont.addItemListener(fntListener);
    cmbSize.addItemListener(fntListener);
    cmbInsertSymbols.setFont(cmbInsertSymbols.getFont().deriveFont(24));
    cmbInsertSymbols.addItemListener(insertSymbolListener);
    btnBold.setAction(btnBoldAction);
    btnItalic.setAction(btnItalicAction);
    btnUnderline.setAction(btnUnderlineAction);
    // The three alignment buttons are kept exclusive by hand: each handler sets all three states,
    // so clicking the selected button leaves it selected.
    btnJustifyLeft.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        btnJustifyCenter.setSelected(false);
        btnJustifyRight.setSelected(false);
        btnJustifyLeft.setSelected(true);
        currentAlignment = Alignment.LEFT;
        renderPreview();
      }
    });
    btnJustifyCenter.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        btnJustifyCenter.setSelected(true);
        btnJustifyRight.setSelected(false);
        btnJustifyLeft.setSelected(false);
        currentAlignment = Alignment.CENTER;
        renderPreview();
      }
    });
    btnJustifyRight.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        btnJustifyCenter.setSelected(false);
        btnJustifyRight.setSelected(true);
        btnJustifyLeft.setSelected(false);
        currentAlignment = Alignment.RIGHT;
        renderPreview();
      }
    });
    btnColorChooser.setAction(btnChooseColorAction);
    // Only arms rotation; the rotation itself happens in the preview's press and drag handlers.
    btnRotate.setAction(new AbstractAction("Click and drag to rotate") {

      @Override
      public void actionPerformed(ActionEvent e) {
        rotationMode = true;

      }
    });
    btnBold.setMargin(new java.awt.Insets(1, 1, 1, 1));
    btnItalic.setMargin(new java.awt.Insets(1, 1, 1, 1));
    btnUnderline.setMargin(new java.awt.Insets(1, 1, 1, 1));
    btnRotate.setMargin(new java.awt.Insets(1, 1, 1, 1));
    btnRotate.setFont(new java.awt.Font("Curier", Font.BOLD, 12));
    btnBold.setFont(new java.awt.Font("Curier", Font.BOLD, 12));
    btnItalic.setFont(new java.awt.Font("Curier", Font.ITALIC, 12));
    btnUnderline.setFont(new java.awt.Font("Curier", Font.PLAIN, 12));
    btnJustifyLeft.setMargin(new java.awt.Insets(1, 1, 1, 1));
    btnJustifyCenter.setMargin(new java.awt.Insets(1, 1, 1, 1));
    btnJustifyRight.setMargin(new java.awt.Insets(1, 1, 1, 1));
    // Icons load from the class path; a resource that is not found leaves that button without an
    // icon.
    URL url = ClassLoader.getSystemResource("resources/AlignLeft24.gif");
    if (url != null) {
      ImageIcon icon = new ImageIcon(url);
      btnJustifyLeft.setIcon(icon);
    }
    url = ClassLoader.getSystemResource("resources/AlignRight24.gif");
    if (url != null) {
      ImageIcon icon = new ImageIcon(url);
      btnJustifyRight.setIcon(icon);
    }
    url = ClassLoader.getSystemResource("resources/AlignCenter24.gif");
    if (url != null) {
      ImageIcon icon = new ImageIcon(url);
      btnJustifyCenter.setIcon(icon);
    }
    this.getContentPane().add(lblFont);
    this.getContentPane().add(lblSize);
    this.getContentPane().add(cmbFont);
    this.getContentPane().add(cmbSize);
    this.getContentPane().add(btnBold);
    this.getContentPane().add(btnItalic);
    this.getContentPane().add(btnItalic);
    this.getContentPane().add(btnUnderline);
    this.getContentPane().add(btnJustifyCenter);
    this.getContentPane().add(btnJustifyLeft);
    this.getContentPane().add(btnJustifyRight);
    this.getContentPane().add(areaScrollPane);
    this.getContentPane().add(pnlPreview);
    this.getContentPane().add(btnColorChooser);
    this.getContentPane().add(btnRotate);
    this.getContentPane().add(cmbInsertSymbols);

  }

  private void initGUI() {
    this.setTitle("Add Text EZ Photo Resizer with EZ Crop");
    this.setResizable(false);
    this.setName("Add Text Dialog");
    // Places the dialog 20 pixels right of and below its owner, at a fixed 500x600.
    Rectangle parentRegion = getOwner().getBounds();
    this.setBounds(parentRegion.x + 20, parentRegion.y + 20, 500, 600);
    // Replaces the modal flag passed to the super constructor, so the dialog is modeless and
    // setVisible does not block the caller.
    this.setModal(false);
    btnOk = new JButton();
    // The bottom button row sits 70 pixels above the dialog's bottom edge, at y 530 for the
    // 600-pixel height.
    btnOk.setBounds(400, getHeight() - 70, 80, 30);
    btnCancel = new JButton();
    btnCancel.setBounds(300, getHeight() - 70, 80, 30);
    btnAddMore = new JButton();
    btnAddMore.setBounds(20, getHeight() - 70, 180, 30);
    btnUndo = new JButton();
    btnUndo.setBounds(220, getHeight() - 70, 60, 30);
    btnOk.setAction(btnOkAction);
    btnCancel.setAction(btnCancelAction);
    btnAddMore.setAction(btnAddMoreAction);
    btnUndo.setAction(btnUndoAction);
    this.getContentPane().add(btnOk);
    this.getContentPane().add(btnCancel);
    this.getContentPane().add(btnAddMore);
    this.getContentPane().add(btnUndo);
  }

  /**
   * Rebuilds the whole preview from scratch: the font from the style controls, the background
   * centred in the panel, all texts and the optional oval mask, then a repaint is scheduled.
   */
  private void renderPreview() {
    int style = 0;
    if (isBold) {
      style |= Font.BOLD;
    }
    if (isItalic) {
      style |= Font.ITALIC;
    }
    if (isUnderlined) {
      fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    } else {
      fontAttributes.clear();
    }
    // Font.PLAIN is zero, so this leaves the bold and italic bits unchanged.
    style |= Font.PLAIN;
    // A typed size that is not an integer, such as "12pt" or an empty field, throws here and the
    // render is skipped, leaving the previous preview on screen.
    try {
      fntCurrent = new Font((String) cmbFont.getSelectedItem(), style, Integer.parseInt((String) cmbSize.getSelectedItem()));
    } catch (Exception e) {
      return;
    }
    fntCurrent = fntCurrent.deriveFont(fontAttributes);
    canvasImage = pnlPreview.createImage(pnlPreview.getWidth(), pnlPreview.getHeight());

    renderSize = pnlPreview.getSize();
    Graphics2D g = (Graphics2D) canvasImage.getGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    FontMetrics metrics = g.getFontMetrics(fntCurrent);
    metrics.getStringBounds(txtInput.getText(), g);
    // Without a background image the dialog disposes itself instead of rendering.
    if (backgroundImage == null) {
      dispose();
      return;

    }
    // Stretched means the background is smaller than the panel in both dimensions, for example a
    // 300x200 image in the 470x370 panel; texts are then drawn with a font scale of 1.
    if (backgroundImage.getWidth(null) < renderSize.width && backgroundImage.getHeight(null) < renderSize.height) {
      stretched = true;
    } else {
      stretched = false;
    }

    // Landscape or square images are scaled to the panel width and portrait ones to the panel
    // height, and -1 keeps the aspect ratio, so 2000x1000 becomes 470x235.
    if (render == null) {
      if (backgroundImage.getWidth(null) >= backgroundImage.getHeight(null)) {
        render = backgroundImage.getScaledInstance(renderSize.width, -1, Image.SCALE_DEFAULT);
      } else {
        render = backgroundImage.getScaledInstance(-1, renderSize.height, Image.SCALE_DEFAULT);

      }
    }
    // Centres the scaled image: for 470x235 in the 470x370 panel, corner becomes (0, 67).
    if (corner != null) {
      corner.setLocation((renderSize.width - render.getWidth(null)) / 2, (renderSize.height - render.getHeight(null)) / 2);
    }
    // The panel's paint shows only canvasImage, so its border has to be drawn into the image here.
    pnlPreview.getBorder().paintBorder(pnlPreview, g, 0, 0, pnlPreview.getWidth(), pnlPreview.getHeight());
    g.drawImage(render, (renderSize.width - render.getWidth(null)) / 2, (renderSize.height - render.getHeight(null)) / 2, null);
    g.setColor(foreColor);
    g.setFont(fntCurrent);

    renderText(g);
    // For oval output, everything outside the ellipse inscribed in the scaled background is filled
    // with the panel background, which hides the image corners and any text there.
    if (eliptic) {
      Area clip = new Area(new Rectangle(pnlPreview.getWidth(), pnlPreview.getHeight()));
      Area oval = new Area(new Ellipse2D.Float((renderSize.width - render.getWidth(null)) / 2, (renderSize.height - render.getHeight(null)) / 2, render.getWidth(null), render.getHeight(null)));
      clip.subtract(oval);
      g.setColor(pnlPreview.getBackground());
      g.fill(clip);
    }
    g.dispose();
    // The repaint is posted to the event queue, and the panel then shows the finished canvasImage.
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        pnlPreview.repaint();
      }
    });

  }

  /**
   * Draws the committed entries from their stored state, then replaces the live entry with a fresh
   * snapshot of the controls and draws it at inner, with currentAngle and currentAlignment.
   */
  private void renderText(Graphics2D g) {
    // Image pixels per preview pixel, passed to each renderer together with the position.
    float scale = (float) getScale(backgroundImage, render);
    if (textParameters.size() > 1) {
      // Every entry except the last is a committed one.
      for (int i = 0; i < textParameters.size() - 1; i++) {
        TextParameters t = textParameters.get(i);
        t.renderer.text = t.text;
        if (t.text.length() > 0) {
          // fontScale is stored because getSelectedText sizes hit boxes with it.
          if (stretched) {
            t.fontScale = 1;
            // Position is the corner offset times scale plus the entry's location; the argument
            // after scale is 1 in the stretched case and scale otherwise.
            t.renderer.render((int) (corner.x * scale) + t.location.x, (int) (corner.y * scale) + t.location.y, t.angle, scale, 1, t.alignment, g);

          } else {
            t.fontScale = scale;
            t.renderer.render((int) (corner.x * scale) + t.location.x, (int) (corner.y * scale) + t.location.y, t.angle, scale, scale, t.alignment, g);

          }

        }
      }
    }

    // Removing and recreating the live entry picks up any change to text, font, colour, alignment,
    // angle, shear or position since the last render.
    textParameters.remove(textParameters.size() - 1);
    createTextParameters();
    if (textParameters.get(textParameters.size() - 1).text.length() > 0) {
      if (stretched) {
        textParameters.get(textParameters.size() - 1).fontScale = 1;
        textParameters.get(textParameters.size() - 1).renderer.render((int) (corner.x * scale) + inner.x, (int) (corner.y * scale) + inner.y, currentAngle, scale, 1, currentAlignment, g);
      } else {
        textParameters.get(textParameters.size() - 1).fontScale = scale;
        textParameters.get(textParameters.size() - 1).renderer.render((int) (corner.x * scale) + inner.x, (int) (corner.y * scale) + inner.y, currentAngle, scale, scale, currentAlignment, g);
      }

    }
  }

  /**
   * Original height divided by scaled height, so 1000 over 370 gives about 2.7; using the height
   * alone relies on the scaled image keeping the aspect ratio.
   */
  private double getScale(Image original, Image scaled) {
    return (double) original.getHeight(null) / scaled.getHeight(null);
  }

  /**
   * Returns the text font built by the last successful render, not the dialog's component font.
   */
  @Override
  public Font getFont() {
    return fntCurrent;
  }

  public String getText() {
    return txtInput.getText();
  }

  /**
   * True only after OK; it starts false and Cancel sets it back to false.
   */
  public boolean getResult() {
    return result;
  }

  /**
   * The image is sized to the string bounds of the current text only, at least one pixel wide, and
   * the string is drawn with its baseline at the bottom edge.
   */
  public BufferedImage getTextImage() {
    FontMetrics metrics = pnlPreview.getGraphics().getFontMetrics(getFont());
    Rectangle2D bounds = metrics.getStringBounds(getText(), pnlPreview.getGraphics());
    BufferedImage result = new BufferedImage(Math.max(1, (int) bounds.getWidth()), (int) bounds.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics g = result.getGraphics();
    g.setColor(new Color(255, 255, 255, 0));
    g.fillRect(0, 0, result.getWidth(), result.getHeight());
    g.setColor(getColor());
    g.setFont(getFont());
    String txt = getText();
    if (txt.length() > 0) {
      g.drawString(txt, 0, (int) bounds.getHeight());
    }
    g.dispose();
    return result;
  }

  /**
   * Appends a snapshot of the current controls as the new last entry; its location is a new Point
   * copied from inner, so later moves of inner leave this entry in place.
   */
  public void createTextParameters() {
    TextParameters result = new TextParameters();
    result.font = getFont();
    result.text = getText();
    result.color = getColor();
    result.location = new Point();
    result.location.setLocation(inner);
    result.angle = currentAngle;
    result.alignment = currentAlignment;
    result.skewX = skewX;
    result.skewY = skewY;
    result.renderer = new PlaintextRenderer(result.font, result.text, result.color);
    textParameters.add(result);
  }

  /**
   * Keeps the current last entry as a committed text and appends a new live entry after it. inner
   * is first reset to the image centre, pushed down by half the height of the old entry's text,
   * and the new entry copies it. Angle, alignment and shear carry over.
   */
  public void createNewTextParameters() {
    TextParameters result = new TextParameters();
    result.font = getFont();
    result.text = getText();
    result.color = getColor();
    FontMetrics metrics = backgroundImage.getGraphics().getFontMetrics(textParameters.get(textParameters.size() - 1).font);
    Rectangle2D bounds = metrics.getStringBounds(textParameters.get(textParameters.size() - 1).text, backgroundImage.getGraphics());
    inner.x = backgroundImage.getWidth(null) / 2;
    inner.y = backgroundImage.getHeight(null) / 2 + ((int) bounds.getHeight()) / 2;
    result.location = new Point();
    result.location.setLocation(inner);
    result.angle = currentAngle;
    result.alignment = currentAlignment;
    result.skewX = skewX;
    result.skewY = skewY;
    result.renderer = new PlaintextRenderer(result.font, result.text, result.color);
    textParameters.add(result);
  }

  /**
   * Returns the list field itself, live entry included, so the caller sees any later changes.
   */
  public List<TextParameters> getTextParameters() {
    return textParameters;
  }

  public Color getColor() {
    return foreColor;
  }

  /**
   * One label reused for every cell of the font combo, showing each family name at 20 points.
   */
  class ComboBoxRenderer extends JLabel
      implements ListCellRenderer {

    /**
     * Opaque so the per-cell selection background is painted; a JLabel is transparent by default.
     */
    public ComboBoxRenderer() {
      setOpaque(true);
      setHorizontalAlignment(CENTER);
      setVerticalAlignment(CENTER);
    }

    /*
     * Shows each font name in its own font.
     */
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      //Set the font and its text.
      String fontName = (String) value;
      Font font = new Font(fontName, Font.PLAIN, 20);
      setHorizontalTextPosition(LEFT);
      setHorizontalAlignment(LEFT);
      setFont(font);
      setText(fontName);
      return this;
    }
  }

  class SymbolBoxRenderer extends JLabel implements ListCellRenderer {
    final JComboBox cbx;

    public SymbolBoxRenderer(JComboBox cbx) {
      setOpaque(true);
      setHorizontalAlignment(CENTER);
      setVerticalAlignment(CENTER);
      this.cbx = cbx;
    }

    /*
     * Shows each symbol in a fixed serif font.
     */
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      //Set the font and its text.
      Font font = new Font("Serif", Font.PLAIN, 20);
      setHorizontalTextPosition(LEFT);
      setHorizontalAlignment(LEFT);
      setFont(font);
      setText((String) value);
      return this;
    }
  }

  class FontInfoChangedListener implements ItemListener {

    public void itemStateChanged(ItemEvent e) {
      renderPreview();
    }
  }

  class SymbolInsertedListener implements ItemListener {

    public void itemStateChanged(ItemEvent e) {
      // Index 0 is the placeholder; the reset to index 0 below also fires events, and those stop
      // here.
      if (cmbInsertSymbols.getSelectedIndex() <= 0) {
        return;
      }
      // Appends the item's text with any "Symbol" placeholder text removed; the text change
      // re-renders through the document listener.
      txtInput.setText(txtInput.getText() + e.getItem().toString().replaceAll("Symbol", ""));
      cmbInsertSymbols.setSelectedIndex(0);
    }
  }

  class BoldButtonAction extends AbstractAction {

    public BoldButtonAction() {
      super("B", null);
      putValue(Action.SHORT_DESCRIPTION, "Bold");
    }

    /**
     * Copies the toggle state into the flag that renderPreview reads when it rebuilds fntCurrent.
     */
    public void actionPerformed(ActionEvent e) {
      isBold = btnBold.isSelected();
      renderPreview();
    }
  }

  class ItalicButtonAction extends AbstractAction {

    public ItalicButtonAction() {
      super("I", null);
      putValue(Action.SHORT_DESCRIPTION, "Italic");
    }

    /**
     * Same pattern as bold: the flag feeds the italic bit of the rebuilt font.
     */
    public void actionPerformed(ActionEvent e) {
      isItalic = btnItalic.isSelected();
      renderPreview();
    }
  }

  class UnderlineButtonAction extends AbstractAction {

    public UnderlineButtonAction() {
      super("U", null);
      putValue(Action.SHORT_DESCRIPTION, "Underline");
    }

    /**
     * The flag decides whether renderPreview puts the underline attribute into fontAttributes.
     */
    public void actionPerformed(ActionEvent e) {
      isUnderlined = btnUnderline.isSelected();
      renderPreview();
    }
  }

  class OkButtonAction extends AbstractAction {

    public OkButtonAction() {
      super("OK", null);
      putValue(Action.SHORT_DESCRIPTION, "OK");
    }

    /**
     * Hides without disposing, so the caller can still read getResult and getTextParameters.
     */
    public void actionPerformed(ActionEvent e) {
      result = true;
      setVisible(false);
    }
  }

  class AddMoreButtonAction extends AbstractAction {

    public AddMoreButtonAction() {
      super("Add More Text", null);
      putValue(Action.SHORT_DESCRIPTION, "Add More Text");
    }

    /**
     * Commits the current text, then resets the input to the placeholder; setText fires the
     * document listener, which renders and rebuilds the new live entry from the placeholder text.
     */
    public void actionPerformed(ActionEvent e) {
      createNewTextParameters();
      txtInput.setText("Enter Text");
      txtInput.requestFocus();
      txtInput.selectAll();
      renderPreview();
    }
  }

  class UndoButtonAction extends AbstractAction {

    public UndoButtonAction() {
      super("Undo", null);
      putValue(Action.SHORT_DESCRIPTION, "Undo");
    }

    /**
     * Removes the entry just before the live one, which is the newest committed text; with three
     * entries, index 1 goes. With only the live entry there is nothing to remove.
     */
    public void actionPerformed(ActionEvent e) {
      if (textParameters.size() > 1) {
        textParameters.remove(textParameters.size() - 2);
      }
      renderPreview();
    }
  }

  class CancelButtonAction extends AbstractAction {

    public CancelButtonAction() {
      super("Cancel", null);
      putValue(Action.SHORT_DESCRIPTION, "Cancel");
    }

    /**
     * Hides without disposing and reports that the user cancelled.
     */
    public void actionPerformed(ActionEvent e) {
      result = false;
      setVisible(false);
    }
  }

  /**
   * Re-renders on every document change; a setText on non-empty text fires a removal and then an
   * insertion, so it renders twice.
   */
  class TextInputListener implements DocumentListener {

    public void changedUpdate(DocumentEvent e) {
      renderPreview();
    }

    public void insertUpdate(DocumentEvent e) {
      renderPreview();
    }

    public void removeUpdate(DocumentEvent e) {
      renderPreview();
    }
  }

  class TextPreview extends JPanel {

    /**
     * Shows only the image built by renderPreview; no border or background is painted separately.
     */
    @Override
    public void paint(Graphics g) {
      g.drawImage(canvasImage, 0, 0, null);



    }
  }

  class ChooseColorAction extends AbstractAction {

    public ChooseColorAction() {
      super("Color", null);
      putValue(Action.SHORT_DESCRIPTION, "Choose Color");
    }

    /**
     * A cancelled chooser returns null and the current colour stays; the re-render gives only the
     * live entry the new colour, while committed entries keep their own.
     */
    public void actionPerformed(ActionEvent e) {
      Color res = JColorChooser.showDialog(TextDialog.this, "Choose Text Color", foreColor);
      if (res != null) {
        foreColor = res;
      }
      renderPreview();
    }
  }
}
