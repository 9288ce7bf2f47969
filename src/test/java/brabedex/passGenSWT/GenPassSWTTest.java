/*
 * These tests drive the GenPassSWT window end to end. Each test starts open() on its own thread
 * and waits until the status control exists. Every widget access then runs on that thread through
 * en(), which queues a FutureTask with asyncExec and waits for it. Native dialogs block the
 * event-loop thread, so dialogo() starts the selection without waiting for it, and the test closes
 * the dialog by posting keystrokes through Display.post. The @After step closes the display and
 * joins the thread.
 */
package brabedex.passGenSWT;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the program's window under a real display (xvfb-run). */
public class GenPassSWTTest {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards; it holds save targets
	 * and the parked palabras.txt.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private Thread hilo;//corre open(), que tiene el bucle de eventos
	private GenPassSWT ventana;
	/**
	 * Display and shell are read from the window once open() has built them; other threads reach
	 * them only through asyncExec or post.
	 */
	private Display display;
	private Shell shell;

	@Before
	public void abrir() throws Exception {
		ventana = new GenPassSWT();//como main
		hilo = new Thread(ventana::open);
		hilo.start();
		// Polls every 50 ms for at most 400 rounds, about 20 seconds, and fails at once if the
		// open() thread has already died.
		for (int i = 0; ventana.status == null; i++) {//el ultimo control antes de shell.open()
			assertTrue("la ventana no se abrio", hilo.isAlive() && i < 400);
			Thread.sleep(50);
		}
		display = ventana.display;
		shell = ventana.shell;
		assertTrue(en(shell::isVisible));
	}

	@After
	public void cerrar() throws Exception {
		// After Salir the display may already be disposed, and calling asyncExec on it would
		// throw.
		if (!display.isDisposed())
			display.asyncExec(display::close);
		hilo.join(10000);
	}

	@Test
	public void abreLaVentanaConSusControles() throws Exception {
		en(() -> {
			assertEquals("Generador de contraseñas", shell.getText());
			assertEquals("Archivo", shell.getMenuBar().getItem(0).getText());
			assertEquals("Ayuda", shell.getMenuBar().getItem(1).getText());
			for (String texto : new String[] {"Generar", "Borrar", "Guardar", "Salir"})
				herramienta(texto);
			// combo(0) holds the digit count and combo(1) the format.
			assertEquals("3", combo(0).getText());
			assertEquals("ABCDxxx", combo(1).getText());
			assertFalse(ventana.guardarItem.getEnabled());
			assertFalse(ventana.guardar.getEnabled());
			return null;
		});
	}

	@Test
	public void salirTerminaOpenDesdeLaBarraYElMenu() throws Exception {
		en(() -> pulsar(herramienta("Salir")));
		hilo.join(10000);
		assertFalse(hilo.isAlive());
		// A fresh window is opened to test the menu path; @After closes this second one.
		abrir();
		en(() -> pulsar(menu("Archivo", "Salir")));
		hilo.join(10000);
		assertFalse(hilo.isAlive());
	}

	@Test
	public void acercaDeAbreSuCajaYSeCierra() throws Exception {
		FutureTask<Void> caja = dialogo(() -> menu("Ayuda", "Acerca de"));
		tecla(SWT.CR);
		caja.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void generarSigueElFormatoYLaCantidadDeDigitos() throws Exception {
		Set<String> palabras = new HashSet<>(Files.readAllLines(Paths.get("palabras.txt")));
		// Pattern i matches format index i. Groups 1 and 3 are the text before and after the five
		// digits, so joining them gives back the word, which must be in palabras.txt.
		String[] patrones = {"()(\\d{5})(.+)", "()(\\d{5})_(.+)", "(.+?)(\\d{5})()", "(.+)_(\\d{5})()"};
		for (int i = 0; i < patrones.length; i++) {
			int formato = i;
			String[] lineas = en(() -> {
				combo(0).select(3);//5 digitos
				combo(1).select(formato);
				pulsar(herramienta("Generar"));
				// Nothing is cleared between rounds, so round i has pressed Generar i+1 times; the
				// newest line is lineas[i].
				assertEquals(" " + (formato + 1) + " creados", ventana.status.getText());
				assertTrue(ventana.guardarItem.getEnabled());
				assertTrue(ventana.guardar.getEnabled());
				return ventana.textArea.getText().split("\n");
			});
			assertEquals(i + 1, lineas.length);
			Matcher m = Pattern.compile(patrones[i]).matcher(lineas[i]);
			assertTrue(lineas[i], m.matches());
			assertTrue(lineas[i], palabras.contains(m.group(1) + m.group(3)));
		}
		en(() -> pulsar(herramienta("Salir")));//sin palabras.txt, Generar avisa y no crea nada
		hilo.join(10000);
		File apartado = new File(carpeta.getRoot(), "palabras.txt");
		// The words file is read from the working directory and is put back as soon as the window
		// is open, even if abrir fails.
		Files.move(Paths.get("palabras.txt"), apartado.toPath());
		try {
			abrir();
		} finally {
			Files.move(apartado.toPath(), Paths.get("palabras.txt"));
		}
		FutureTask<Void> aviso = dialogo(() -> herramienta("Generar"));
		tecla(SWT.CR);
		aviso.get(10, TimeUnit.SECONDS);
		assertEquals("", en(ventana.textArea::getText));
	}

	@Test
	public void borrarVaciaLaListaYDeshabilitaGuardar() throws Exception {
		en(() -> {
			pulsar(herramienta("Generar"));
			pulsar(herramienta("Generar"));
			pulsar(herramienta("Borrar"));
			assertEquals("", ventana.textArea.getText());
			assertEquals("", ventana.status.getText());
			assertFalse(ventana.guardarItem.getEnabled());
			assertFalse(ventana.guardar.getEnabled());
			pulsar(herramienta("Generar"));//la cuenta vuelve a empezar
			assertEquals(" 1 creados", ventana.status.getText());
			return null;
		});
	}

	@Test
	public void guardarEscribeLaListaYCancelarNada() throws Exception {
		String texto = en(() -> {
			pulsar(herramienta("Generar"));
			pulsar(herramienta("Generar"));
			return ventana.textArea.getText();
		});
		File destino = new File(carpeta.getRoot(), "claves.txt");
		// guardarItem is the menu entry and guardar the toolbar button; both open the save dialog.
		FutureTask<Void> guardar = dialogo(() -> ventana.guardarItem);
		escribir(destino.getPath());
		tecla(SWT.CR);
		guardar.get(10, TimeUnit.SECONDS);
		// The saved file must equal the text area byte for byte.
		assertEquals(texto, new String(Files.readAllBytes(destino.toPath())));

		FutureTask<Void> lleno = dialogo(() -> ventana.guardarItem);//un disco lleno: se avisa el error
		escribir("/dev/full");
		tecla(SWT.CR);
		// Writing to /dev/full fails, so an error box keeps the task pending; the second Enter
		// closes it.
		Thread.sleep(3000);
		assertFalse("no se aviso el error", lleno.isDone());
		tecla(SWT.CR);
		lleno.get(10, TimeUnit.SECONDS);

		File otro = new File(carpeta.getRoot(), "otro.txt");
		// A missing file's lastModified is 0, so an unchanged sum shows that cancelling wrote
		// neither candidate.
		File[] propuestos = {new File("PassWords.txt"), new File("/PassWords.txt")};//el nombre por omision del dialogo
		long antes = propuestos[0].lastModified() + propuestos[1].lastModified();
		FutureTask<Void> cancelar = dialogo(() -> ventana.guardar);
		escribir(otro.getPath());
		tecla(SWT.ESC);
		cancelar.get(10, TimeUnit.SECONDS);
		assertFalse(otro.exists());
		assertEquals(antes, propuestos[0].lastModified() + propuestos[1].lastModified());
	}

	/** Runs on the window's thread and waits for the answer. */
	private <T> T en(Callable<T> accion) throws Exception {
		FutureTask<T> tarea = new FutureTask<>(accion);
		// get rethrows a failed assertion wrapped in ExecutionException, and its timeout stops a
		// stuck event loop from hanging the test.
		display.asyncExec(tarea);
		return tarea.get(10, TimeUnit.SECONDS);
	}

	/** Selects the item whose native dialog blocks; the task ends when the dialog closes. */
	private FutureTask<Void> dialogo(Callable<Item> item) throws Exception {
		FutureTask<Void> tarea = new FutureTask<>(() -> pulsar(item.call()));
		display.asyncExec(tarea);
		// Three seconds lets the dialog open; a finished task means no dialog blocked.
		Thread.sleep(3000);
		assertFalse("el dialogo no quedo abierto", tarea.isDone());
		return tarea;
	}

	private static Void pulsar(Item item) {
		// Fires the selection listeners directly, with no native click.
		item.notifyListeners(SWT.Selection, new Event());
		return null;
	}

	/** Types into the focused dialog: Ctrl+A, then the text. */
	private void escribir(String texto) throws Exception {
		// Ctrl is held while 'a' is posted, so the proposed name is selected and then replaced by
		// the typed text.
		postear(SWT.KeyDown, SWT.CTRL, '\0');
		tecla('a');
		postear(SWT.KeyUp, SWT.CTRL, '\0');
		for (char c : texto.toCharArray())
			tecla(c);
	}

	private void tecla(char c) throws Exception {
		postear(SWT.KeyDown, c, c);
		postear(SWT.KeyUp, c, c);
	}

	private void postear(int tipo, int codigo, char c) throws Exception {
		Event e = new Event();
		e.type = tipo;
		e.keyCode = codigo;
		e.character = c;
		// post returns false when the platform cannot inject events; the pause gives the dialog
		// time to take each key.
		assertTrue(display.post(e));
		Thread.sleep(20);
	}

	private ToolItem herramienta(String texto) {
		for (Control c : shell.getChildren())
			if (c instanceof ToolBar)
				for (ToolItem item : ((ToolBar) c).getItems())
					if (item.getText().trim().equals(texto))
						return item;
		throw new AssertionError("falta " + texto);
	}

	private MenuItem menu(String cabecera, String texto) {
		for (MenuItem m : shell.getMenuBar().getItems())
			if (m.getText().equals(cabecera))
				for (MenuItem item : m.getMenu().getItems())
					if (item.getText().startsWith(texto))
						return item;
		throw new AssertionError("falta " + cabecera + " > " + texto);
	}

	private Combo combo(int n) {
		for (Control c : shell.getChildren())
			if (c instanceof Group)
				return (Combo) ((Group) c).getChildren()[2 * n + 1];
		throw new AssertionError("falta el grupo Formato");
	}
}
