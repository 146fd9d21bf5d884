package br.com.galdavio.android.antifurtolite.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Administrador do dispositivo: impede a desinstalacao sem confirmacao
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
