package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

/**
 * One page of the transactions kept online (ZipFormServices.getZFOTransactionList) and how many
 * the server holds in all.
 */
public class ZfoTransactionList {

	private ArrayList<ClsZFOTransactionDetail> _transactions;
	private int _totalCount;

	public ZfoTransactionList(ArrayList<ClsZFOTransactionDetail> transactions, int totalCount) {
		_transactions = transactions;
		_totalCount = totalCount;
	}

	public ArrayList<ClsZFOTransactionDetail> getTransactions() {
		return _transactions;
	}

	public int getTotalCount() {
		return _totalCount;
	}
}
