/*
 * Process-wide holder for the registration result. Callers set registrado and retorno, then call
 * setProcessando(false) to notify observers, who read those fields from the shared instance.
 */
package br.com.galdavio.android.antifurtolite.observer;

import java.util.Observable;

/**
 * Guarda o resultado do registro e avisa os observadores quando o processamento termina
 */
public class RegistroObserver extends Observable {
	private static RegistroObserver instance;
	private boolean registrado;
	private String retorno;

	public static synchronized RegistroObserver getInstance() {
		if (instance == null) {
			instance = new RegistroObserver();
		}
		return instance;
	}

	public boolean isRegistrado() {
		return registrado;
	}

	public void setRegistrado(boolean registrado) {
		this.registrado = registrado;
	}

	public String getRetorno() {
		return retorno;
	}

	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}

	/**
	 * Passing true does nothing; only false marks the state changed and notifies.
	 */
	public void setProcessando(boolean processando) {
		if (!processando) {
			setChanged();
			notifyObservers();
		}
	}
}
