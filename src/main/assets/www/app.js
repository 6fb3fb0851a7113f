// Na primeira execucao o banco ainda esta sendo copiado: espera a copia e entao mostra o conteudo
function iniciar(mostrar) {
	if (Android.dataBaseCriada()) mostrar();
	else setTimeout(function () { iniciar(mostrar); }, 300);
}
