// Stand-in for the broker backend's Products/itau/ItauService.cfc: the customer's iToken devices (ordens.json),
// the SMS code sent on request and the check of a typed code, which validates the login session.
package br.com.calveria.stubserver;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TokenItau {

	public static final String SERVICO = "itau/ItauService";
	/** The last SMS code sent to each session, by session token. */
	public static final Map<String, String> SMS = new ConcurrentHashMap<>();
	private static final Set<String> VALIDADAS = ConcurrentHashMap.newKeySet();
	private static final Random ALEATORIO = new Random();

	static void registra(StubServer s, List<GatewayOrdens.Dispositivo> dispositivos) {
		s.registra(SERVICO, "getITokenInformation", true, (req, sessao) -> Map.of("success", true,
				"result", Map.of("isITokenValidated", VALIDADAS.contains(sessao.token), "tokenList", dispositivos.stream().map(d -> Map.of("deviceType", d.deviceType, "serialNumber", d.serialNumber)).toList())));
		s.registra(SERVICO, "getSmsToken", true, (req, sessao) -> {
			SMS.put(sessao.token, String.format("%06d", ALEATORIO.nextInt(1000000)));
			return Map.of("success", true);
		});
		s.registra(SERVICO, "sendIToken", true, (req, sessao) -> {
			for (GatewayOrdens.Dispositivo d : dispositivos) {
				String codigo = d.deviceType.equals("tokenSMS") ? SMS.get(sessao.token) : d.codigo;
				if (d.deviceType.equals(req.params.get("type")) && d.serialNumber.equals(req.params.get("serie"))
						&& codigo != null && codigo.equals(req.params.get("token"))) {
					VALIDADAS.add(sessao.token);
					return Map.of("success", true);
				}
			}
			return Map.of("success", false, "errorMessage", "Código do iToken inválido.");
		});
	}
}
