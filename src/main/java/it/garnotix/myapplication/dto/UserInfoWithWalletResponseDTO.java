package it.garnotix.myapplication.dto;

/**
 * Response of the user-info-with-wallets request. No code of the app reads its content yet.
 */
public class UserInfoWithWalletResponseDTO {
}
