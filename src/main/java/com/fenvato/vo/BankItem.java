/*
 * Holds a bank id and a bank name as strings that start empty. The constructor or the setters
 * store them without checks, and toString wraps each one in single quotes.
 */
package com.fenvato.vo;

import java.io.Serializable;

public class BankItem implements Serializable{

	private String bank_id = "";
	private String bank = "";

	public String getBank_id() {
		return bank_id;
	}

	public String getBank() {
		return bank;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public BankItem(String bank_id, String bank) {
		super();
		this.bank_id = bank_id;
		this.bank = bank;
	}

	@Override
	public String toString() {
		return "BankItem{" +
				"bank_id='" + bank_id + '\'' +
				", bank='" + bank + '\'' +
				'}';
	}
}
