/*
 * Builds a desktop SWT window that makes passwords by joining a random word from a word list with
 * a run of random decimal digits. The constructor reads palabras.txt into one semicolon-separated
 * buffer. open() builds the menus, toolbars, two option combos, the output text area and a status
 * label, then runs the event loop until the shell is disposed. Generar splits the buffer into
 * words and appends one password in the chosen format, while counter and changeState keep the
 * status text and save controls in step. Borrar resets these, and saving writes the text area to a
 * file picked in a dialog.
 */
package brabedex.passGenSWT;

import com.swtdesigner.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class GenPassSWT {
	
	/**
	 * Menu twin of guardarItem: both start disabled, changeState enables them together and Borrar
	 * disables them together.
	 */
	MenuItem guardar;
	private Combo formato;
	Label status;
	Shell shell;
	Text textArea;
	private Label format_lab;
	private Label caracteres;
	private Group group;
	private ToolItem Salir; 
	private ToolBar salirBar;
	private ToolItem borrar;
	private ToolItem separator2;
	private ToolItem Generar;
	private ToolItem separator;
	ToolItem guardarItem;
	private ToolBar toolBar;
	private MenuItem header;
	private MenuItem ayuda;
	private MenuItem about;
	private Menu bar;
	private Combo choice;
	private BufferedReader br;
	/**
	 * A relative path, so it resolves against the process working directory; genPassword also
	 * shows it in its empty-list error.
	 */
	private File file= new File("palabras.txt");
	/**
	 * Holds the last line read by getTextFromFile; genPassword declares its own local st and does
	 * not use this field.
	 */
	private String st;
	/**
	 * Each line is followed by ";", so lines "sol" and "luna" give "sol;luna;". StringTokenizer
	 * later skips the empty tokens from blank lines, and a line containing ";" becomes several
	 * words.
	 */
	private StringBuffer stb =new StringBuffer();
	Display display;
	/**
	 * Passwords generated since the last Borrar; feeds the status text.
	 */
	int counter=0;

	/**
	 * Launch the application
	 * @param args
	 */
	public static void main(String args[]) {
			GenPassSWT window = new GenPassSWT();
			window.open();
	}
	
	/**
	 * Carga la lista de palabras
	 */
	public GenPassSWT() {
		// The words load before any widget exists. If reading fails, only a message is printed and
		// stb keeps what was read so far, possibly nothing; Generar then tells the user.
		getTextFromFile();		
	}
	
	/**
	 * Display is created here, so widgets, dialogs and the Color below all need open() to have run
	 * first. The call blocks until the shell is disposed.
	 */
	public void open() {
		display = new Display();
		shell = new Shell();
		shell.setImage(ResourceManager.getImage(GenPassSWT.class, "Resources/pencil.gif"));
		shell.setSize(330, 291);
		GridLayout gridLayout = new GridLayout();
		// Two equal columns: the two toolbars share the first row, and the group, text area and
		// status label each span both columns.
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		shell.setLayout(gridLayout);
		shell.setText("Generador de contraseñas");
			
		//Barra de Menu
		bar=new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		// Creation order sets the order in the bar: Archivo, then Ayuda.
		createFileMenu(bar);
		createHelpMenu(bar);
		
		//Barra de tareas
		genToolBar();
		
		//Menu para configuracion del password
		{
			group = new Group(shell, SWT.NONE);
			group.setText("Formato");
			{
				GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
				gridData.horizontalSpan = 2;
				group.setLayoutData(gridData);
			}
			GridLayout gridLayout_1 = new GridLayout();
			gridLayout_1.makeColumnsEqualWidth = true;
			gridLayout_1.numColumns = 2;
			group.setLayout(gridLayout_1);
			
						
			caracteres = new Label(group, SWT.NONE);
			caracteres.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			caracteres.setText("Caracteres ha agregar:");
			
			//Combo con el numero de digitos
			choice = new Combo(group, SWT.READ_ONLY);
			{
				// genPassword parses the selected text as the digit count. select(1) makes "3" the
				// default, and the read-only style keeps the value one of these five.
				String[] item={"2","3","4","5","6",};
				choice.setItems(item);
				choice.setToolTipText("Numero de caracteres aleatorios ha generar");
			}
			choice.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			choice.select(1);
			
			format_lab = new Label(group, SWT.NONE);
			format_lab.setText("Formato del pass:");
			
			formato = new Combo(group,SWT.READ_ONLY);
			{
				// select(2) makes "ABCDxxx" the default. Each entry passes only its own endsWith
				// test in genPassword, e.g. "xxx_ABCD" does not end with "xxxABCD".
				String[] lista={"xxxABCD","xxx_ABCD","ABCDxxx","ABCD_xxx"}; 
				formato.setItems(lista);
				formato.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
				formato.setToolTipText("Formato final del password");
				formato.select(2);
			}
		}//fin del menu para configurar el password
		
		{//Area de texto donde se muestran los password
			textArea = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			textArea.setToolTipText("Lista de paswords generados");
			// Red text for generated passwords.
			textArea.setForeground(new Color(display, 255, 0, 0));
			{
				GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL);
				gridData.horizontalSpan = 2;
				textArea.setLayoutData(gridData);
			}
		}
		
		//status bar !!!!!
		status = new Label(shell, SWT.BORDER | SWT.SHADOW_IN);
		status.setToolTipText("status bar");
		{
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			// A zero width hint keeps long status text from widening the shell, while
			// FILL_HORIZONTAL still stretches the label across both columns.
			gridData.widthHint = 0;
			gridData.horizontalSpan = 2;
			status.setLayoutData(gridData);
		}
		status.setText("");
		
		shell.open();
		// Standard SWT loop: sleep when no event is pending, and end once the shell is disposed,
		// for example after display.close() from either Salir control.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
	}//void
	
	private void createFileMenu(Menu parent) {
		Menu menu=new Menu(parent);
		header= new MenuItem(parent,SWT.CASCADE);
		header.setText("Archivo");
		header.setMenu(menu);
		
		guardar=new MenuItem(menu, SWT.PUSH);//Guardar como
		guardar.setText("Guardar...\tCtrl+S");
		// MOD1 is Ctrl on Windows and Linux and Command on macOS.
		guardar.setAccelerator(SWT.MOD1+'S');
		guardar.setEnabled(false);
	
		MenuItem salir=new MenuItem(menu, SWT.PUSH);//Salir
		salir.setText("Salir...\tCtrl+X");
		salir.setAccelerator(SWT.MOD1+'X');
		
		guardar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveAS();
			}
		});
		salir.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				display.close();
			}
		});
		
	}//Fin de menu Archivo
	
	private void createHelpMenu(Menu parent) {
		Menu menuH=new Menu(parent); //Elemento Ayuda
		ayuda=new MenuItem(parent,SWT.CASCADE);
		ayuda.setText("Ayuda");
		ayuda.setMenu(menuH);
		
		about= new MenuItem(menuH, SWT.PUSH);//Acerca de..
		about.setText("Acerca de...");
		about.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox box=new MessageBox(shell, SWT.NONE);
				box.setText("Acerca de...");
				box.setMessage("Acme Servicios de Internet \n\n Generador de contraseñas multiproposito.\n \n Este software es de codigo libre, sin envargo si usted lo modifica, tenga \n a bien eneviar una copia del codigo fuente a: contacto@acme.example\n\n Web: http://www.acme.example \t\t\t version: 1.1");
				box.open();
			}
		});
	}//Fin del menu Ayuda
		

	private void genToolBar() {//Barra de herramientas
		toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
		{
			GridData gridData = new GridData();
			gridData.horizontalSpan = 1;
			toolBar.setLayoutData(gridData);
		}
		
		Generar = new ToolItem(toolBar, SWT.PUSH);//Generar
		Generar.setToolTipText("Generar password");
		Generar.setImage(ResourceManager.getImage(GenPassSWT.class, "Resources/pencil.gif"));
		Generar.setText("Generar");
		Generar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				genPassword();	
			}
		});
		
		separator = new ToolItem(toolBar, SWT.SEPARATOR);
		separator.setText("separartor");
		
		borrar = new ToolItem(toolBar, SWT.PUSH);//Borrar
		borrar.setToolTipText("Borrar passwords generados");
		borrar.setImage(ResourceManager.getImage(GenPassSWT.class, "Resources/x_red.gif"));
		borrar.setText("Borrar");
		borrar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				textArea.setText("");
				counter=0;
				status.setText("");
				guardarItem.setEnabled(false);
				guardar.setEnabled(false);			
			}
		});
		
		separator2 = new ToolItem(toolBar, SWT.SEPARATOR);
		separator2.setText("separator 2");
		
		guardarItem = new ToolItem(toolBar, SWT.NONE);//Guardar
		guardarItem.setToolTipText("Guardar los passwords generados a un archivo");
		guardarItem.setImage(ResourceManager.getImage(GenPassSWT.class, "Resources/floppydisk.gif"));
		guardarItem.setText("Guardar");
		guardarItem.setEnabled(false);
		guardarItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveAS();
			}
		});	
		// Takes the second column of the first row; grabbing horizontal space and aligning to the
		// end pushes Salir to the right edge.
		salirBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
		salirBar.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
		
		Salir = new ToolItem(salirBar, SWT.PUSH);//Salir
		Salir.setToolTipText("Salir de la aplicacion");
		Salir.setText(" Salir");
		Salir.setImage(ResourceManager.getImage(GenPassSWT.class, "Resources/exit2.gif"));
		Salir.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				display.close();
			}
		});
		
	}//fin de la barra de herramientas

	
	/**
	 * A cancelled dialog returns null and nothing is written. Otherwise the full path is rebuilt
	 * from the chosen directory and file name.
	 */
	final void saveAS(){
		boolean overWrite=false;
		
		FileDialog saveDialog=new FileDialog(shell,SWT.SAVE);
		saveDialog.setFileName("PassWords.txt");//Por default el nombre para el archivo
		if (saveDialog.open() == null)
			return;//Cancelado por el usuario
		String name=saveDialog.getFileName();
		
				
		File file=new File(saveDialog.getFilterPath(),name);//Ruta donde se guardara el archivo
			
		save(file);
	}//void
	
	
	/**
	 * FileWriter creates the file or truncates an existing one, then writes the text area exactly
	 * as shown, one password per line. FileNotFoundException is a subclass of IOException, so it
	 * must be caught first, e.g. when the path names a directory.
	 */
	private void save(File saveFile){
		try {
			FileWriter fou=new FileWriter(saveFile);
			fou.write(textArea.getText());
			fou.close();
		} catch (FileNotFoundException e) {
			System.out.println("Error en el archivo");
			aviso("Error en el archivo: "+saveFile);
		} catch (IOException e) {
			System.out.println("Error de escritura");
			aviso("Error de escritura: "+saveFile);
		}
	}//void
	
	/**
	 * Modal error box; open() blocks until the user clicks OK.
	 */
	private void aviso(String texto){//Muestra un error al usuario
		MessageBox box=new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setText("Error");
		box.setMessage(texto);
		box.open();
	}//void
	
	/**
	 * Example: with buffer "sol;luna;", digit count "3" and format "ABCDxxx", the words are
	 * {"sol","luna"}, digits might come out as "047", and the appended line could be "luna047".
	 * Leading zeros are kept because the digits are built as text.
	 */
	final void genPassword(){//Genera el password
		StringTokenizer st=new StringTokenizer(stb.toString(),";");
		// countTokens sizes the array before the loop consumes the tokens, so the array is filled
		// exactly.
		String[]arrayWord= new String[st.countTokens()];
		int i=0;//posicion
		while(st.hasMoreTokens()){
			arrayWord[i]=st.nextToken();
			i++;//aumenta el valor
		}
		if(arrayWord.length==0){//Sin palabras no hay password
			aviso("No hay palabras en "+file.getPath());
			return;
		}
	Random r= new SecureRandom();
	// The index is never -1 because the combo is read-only and a default was selected in open().
	Integer a= new Integer(choice.getItem(choice.getSelectionIndex()));
	
	//Bucle donde se generan numeros aleatorios
	
	StringBuffer stN= new StringBuffer();
	// Each digit is drawn independently from 0 to 9, so a count of n gives 10^n possible digit
	// strings.
	for (int e=0;e<a.intValue();e++){ stN.append(r.nextInt(10)); }
	// The count and the save controls update before the password is appended.
	counter++;//aumenta el estado de generacion
	changeState();
	
	//Ahora a acomodar el password de acuerdo al formato
	if(formato.getText().endsWith("xxxABCD"))	
		textArea.append(stN + arrayWord[r.nextInt(arrayWord.length)]+"\n");
	else if (formato.getText().endsWith("xxx_ABCD"))
		textArea.append(stN + "_" +arrayWord[r.nextInt(arrayWord.length)]+"\n");
	else if (formato.getText().endsWith("ABCDxxx"))
		textArea.append(arrayWord[r.nextInt(arrayWord.length)]+ stN +"\n");
	else if (formato.getText().endsWith("ABCD_xxx"))
		textArea.append(arrayWord[r.nextInt(arrayWord.length)] +"_"+ stN +"\n");		
		
	}//void
	
	/**
	 * Called only after counter is incremented, so the save controls are enabled from the first
	 * password on; e.g. counter 3 shows " 3 creados".
	 */
	private void changeState(){//cambia el estado de los elementos
		if(counter>0){
			guardarItem.setEnabled(true);
			guardar.setEnabled(true);
		}
		status.setText(" ".concat(String.valueOf(counter)+" creados"));		
	}//void
	
	/**
	 * readLine strips line terminators, so only the words and the added ";" reach stb.
	 */
	private void getTextFromFile(){ //Lee el archivo con todas las palabras genericas
		try {
			br = new BufferedReader(new FileReader(file));
			while((st=br.readLine())!=null){
				stb.append(st);stb.append(";");
			}
			br.close();
		} catch (FileNotFoundException e) {
			System.out.println("No se encontro el archivo.");
		} catch (IOException e) {
			System.out.println("Error de lectura.");
		}
	}//void

}
