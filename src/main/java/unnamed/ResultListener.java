package unnamed;

/**
 * Callbacks for results tagged by id and for the end of loading.
 */
public interface ResultListener {
	
	/**
	 * Результат получен
	 * @param id		- id результата
	 * @param result	- результат
	 */
	void onResult(int id, Object result );
	
	/**
	 * Загрузка завершена
	 */
	void onFinished();

}
